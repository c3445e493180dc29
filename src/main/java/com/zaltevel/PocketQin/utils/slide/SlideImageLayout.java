/*
 * Builds the views of the carousel: one full-width image page for each url, and one dot for each
 * page wrapped in a fixed-size container. setCircleImageLayout must size the dot array before
 * getCircleImageLayout is called, and setPageIndex only affects dots made after it.
 */
package com.zaltevel.PocketQin.utils.slide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.news.util.ImageLoader;
import com.zaltevel.PocketQin.utils.Methods;

/**
 * 轮播的图片页与导航圆点
 */
public class SlideImageLayout {
	private Context mContext;
	private int mScreenWidth;
	private ImageView[] mCircleViews;
	private int mPageIndex = 0;

	public SlideImageLayout(Context context, HotTopicResource resource, int screenWidth) {
		mContext = context;
		mScreenWidth = screenWidth;
	}

	public void setCircleImageLayout(int count) {
		mCircleViews = new ImageView[count];
	}

	/** 一页：宽为屏宽、高为一半的图片 */
	public View getSlideImageLayout(String url) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The height is half the width, so a screen 720 px wide gives a 720 by 360 page.
		image.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth / 2));
		// An image loads only when pictures are enabled and the url starts with http; otherwise
		// the page stays empty.
		if (Methods.isShowNewsPic && url != null && url.startsWith("http")) {
			ImageLoader.getInstance().loadImage(url, image, null, 0, 0);
		}
		return image;
	}

	/** 第 index 个圆点，第一个为选中 */
	public ImageView getCircleImageLayout(int index) {
		ImageView circle = new ImageView(mContext);
		circle.setBackgroundResource(index == mPageIndex ? R.drawable.dot_selected : R.drawable.dot_none);
		mCircleViews[index] = circle;
		return circle;
	}

	/** 把 view 放进 width x height (dp) 的容器，左右留空 */
	public View getLinearLayout(View view, int width, int height) {
		float density = mContext.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(mContext);
		// Sizes are in dp: a width of 8 at density 1.5 gives 12 px, and each 4 dp side margin
		// gives 6 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * density),
				(int) (height * density));
		params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
		layout.addView(view, params);
		return layout;
	}

	public void setPageIndex(int index) {
		mPageIndex = index;
	}
}
