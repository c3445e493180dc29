package galmevel.mplayer.controller;

/**
 * 手势监听器
 */
public interface GestureListener {
	/**
	 * Called with the scroll distance for the named axis.
	 */
	public void onHorizontalScroll(float distanceY) ;
	
	public void onVerticalScroll(float distanceX) ;
}
