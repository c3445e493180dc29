/*
 * Kinds of player failure reported through ErrorListener. VideoPlayerFragment restarts after
 * URL_ERROR.
 */
package galmevel.mplayer.player;

public enum PlayerError {
	INITIAL_FAILED, NO_URL, FECTHING_URL_FAILED,NO_VIDEO,NO_AUDIO,MEDIA_EMPTY,URL_ERROR
}
