/*
 * Single-method callback that takes an int and returns a boolean.
 */
package galmevel.mplayer.player;

/**
 * Receives the played share as a percent. VideoPlayerFragment always reports it as handled.
 */
public interface ProgressListener {
	public boolean onProgress(int percent);
}
