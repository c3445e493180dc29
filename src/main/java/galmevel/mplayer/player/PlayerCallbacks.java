/*
 * Interface with no methods. BasePlayer implements it.
 */
package galmevel.mplayer.player;

public interface PlayerCallbacks {

}
