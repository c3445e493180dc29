/*
 * Single-method callback that takes two ints and returns a boolean.
 */
package galmevel.mplayer.player;

/**
 * Receives the video width and height.
 */
public interface VideoSizeListener {
	public boolean onVideoSize(int width, int height);
}
