package galmevel.mplayer.player;

/**
 * Receives a height and a width, in that order.
 */
public interface SlideSizeListener {
	public boolean onSlideIds(int height, int width);
}
