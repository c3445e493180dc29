/*
 * Callback for a player error with its kind and message, returning a boolean to the caller.
 */
package galmevel.mplayer.player;

public interface ErrorListener {
	public boolean onError(PlayerError error, String msg);
}
