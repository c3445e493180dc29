package galmevel.mplayer.player;

/**
 * Receives one integer event. BasePlayer passes its count straight through.
 */
public interface IntEventListener {
	public boolean onIntEvent(int position);
}
