/*
 * Single-method callback that takes an int and returns a boolean.
 */
package galmevel.mplayer.player;

/**
 * Playback position callback. BasePlayer forwards it only when useListeners is true.
 */
public interface PositionListener {
	public boolean onPosition(int position);
}
