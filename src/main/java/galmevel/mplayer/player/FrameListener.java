/*
 * Callback that receives one frame's bytes in a ByteBuffer and returns a boolean.
 */
package galmevel.mplayer.player;

import java.nio.ByteBuffer;

public interface FrameListener {
	public boolean onFrame(ByteBuffer frameBlock);
}
