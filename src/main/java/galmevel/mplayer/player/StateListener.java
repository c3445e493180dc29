/*
 * Callback for player state changes, returning a boolean to the caller.
 */
package galmevel.mplayer.player;

public interface StateListener {
	public boolean onState(PlayerState state);
}
