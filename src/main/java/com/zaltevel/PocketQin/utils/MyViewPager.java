/*
 * A plain ViewPager subclass that adds no behaviour; the two constructors let it be built in code
 * or inflated from XML.
 */
package com.zaltevel.PocketQin.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
