package galmevel.mplayer.player;

/**
 * Playback position callback. BasePlayer forwards it only when useListeners is true.
 */
public interface BufferListener {
	public boolean onBufferEvent(int progress);
}
