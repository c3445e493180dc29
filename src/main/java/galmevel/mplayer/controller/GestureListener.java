package galmevel.mplayer.controller;

/**
 * 手势监听器
 */
public interface GestureListener {
	/**
	 * Called with the new volume, or the new window brightness, after a vertical drag.
	 */
	public void onVolumeSlide(float volume) ;
	
	public void onBrightnessSlide(float brightness) ;
}
