/*
 * Display modes that VideoPlayer forwards to VideoSurfaceView.
 */
package galmevel.mplayer.player;

public enum VideoMode {
	FIT, FULL
}
