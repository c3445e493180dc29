/*
 * Holds one pending pair of screen-change animation resources in static fields. set stores the
 * pair, and clear resets both to 0.
 */
package com.zaltevel.PocketQin.utils;

/**
 * 界面切换动画：set 记下进出动画，由 Tab 主界面在 onPause 时取用并 clear
 */
public class AnimCommon {
	public static int in = 0;
	public static int out = 0;

	public static void set(int inAnim, int outAnim) {
		in = inAnim;
		out = outAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
