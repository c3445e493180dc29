package galmevel.media;

import galmevel.base.Channel;

/**
 * Playback control shared by the player views. getScreenMode and switchScreen use the SCREEN_
 * constants 1 to 4 below.
 */
public interface GalmevelMediaPlayer {

	/**
	 * video play.
	 * 
	 * @param channel
	 *            channel to play.
	 */
	void play(Channel channel);

	/**
	 * need to be called while 'activity' or 'fragment' will be destroy.
	 */
	void stopPlayback();

	/**
	 * start play.
	 */
	void start();

	/**
	 * pause video.
	 */
	void pause();

	/**
	 * get video total time.
	 */
	int getDuration();

	/**
	 * get current position.
	 */
	int getCurrentPosition();

	/**
	 * to the appointed position.
	 * 
	 * @param pos
	 *            target position.
	 */
	void seekTo(int pos);

	/**
	 * return whether player is playing.
	 */
	boolean isPlaying();

	/**
	 * return buffer percent.
	 */
	int getBufferPercentage();

	/**
	 * whether can pause .
	 */
	boolean canPause();

	/**
	 * whether can seek backward.
	 */
	boolean canSeekBackward();

	/**
	 * whether can seek forward.
	 */
	boolean canSeekForward();

	/**
	 * 
	 * return screen mode.
	 */
	int getScreenMode();

	/**
	 * switch screen mode.
	 * 
	 * @param mode
	 *            final screen mode.
	 * 
	 */
	boolean switchScreen(int mode);

	/**
	 * now play channel.
	 */
	Channel getChannel();

	/**
	 * set screen to original state.
	 */
	int SCREEN_ORIGINAL = 1;
	/**
	 * set screen to full lanscape state.
	 */
	int SCREEN_FULL = 2;

	/**
	 * set screen to left ,right, top , bottom state.
	 */
	int SCREEN_INC_IN = 3;

	/**
	 * set screen from left ,right, top , bottom state to fit it.
	 */
	int SCREEN_INC_OUT = 4;
}
