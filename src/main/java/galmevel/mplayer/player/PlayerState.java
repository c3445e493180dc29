/*
 * States a player reports through StateListener. VideoPlayerFragment acts on INITIALIZED, PLAYING
 * and STOPPED.
 */
package galmevel.mplayer.player;

public enum PlayerState {
	IDLE, INITIALING, INITIALIZED, PREPARING,SEEKING, PLAYING, PAUSED, STOPPED, END
}
