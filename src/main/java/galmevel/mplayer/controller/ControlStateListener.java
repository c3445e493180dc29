package galmevel.mplayer.controller;

/**
 * 控制器显示和消失的监听器
 */
public interface ControlStateListener {
	/**
	 * 控制栏消失或显示
	 * @param visible	true:visible
	 * 					false:gone
	 */
	public void onVisibilityChanged(boolean visible) ;
}
