package galmevel.mplayer.player;

/**
 * Receives a size value. VideoPlayerFragment always reports it as handled.
 */
public interface SizeListener {
	public boolean onSizeEvent(int length);
}
