/*
 * Single-method callback, so it can be given as an anonymous class.
 */
package galmevel.mplayer.player;

/**
 * Receives one integer event: PlayController sends 100 when playback reaches the end.
 */
public interface CompletionListener {
	public boolean onCompletion(int event);
}
