package galmevel.mplayer.player;

/**
 * Receives the video width and height.
 */
public interface SlideSizeListener {
	public boolean onVideoSize(int width, int height);
}
