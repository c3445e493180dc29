/*
 * Once a pager is set, stops the parent from intercepting touches for the whole gesture, so
 * horizontal swipes reach the carousel; the block is lifted again on UP or CANCEL.
 */
package com.zaltevel.PocketQin.utils.slide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 轮播所在的行：手指在轮播上时不让外层列表截走横向滑动
 */
public class MyLayout extends RelativeLayout {
	private ViewPager child_viewpager;

	public MyLayout(Context context) {
		super(context);
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChild_viewpager(ViewPager viewPager) {
		child_viewpager = viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (child_viewpager != null && getParent() != null) {
			int action = ev.getAction();
			getParent().requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		// The layout's own interception is left to RelativeLayout.
		return super.onInterceptTouchEvent(ev);
	}
}
