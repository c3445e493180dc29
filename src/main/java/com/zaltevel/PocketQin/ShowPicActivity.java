/*
 * Runs a two-page swipeable intro screen and leaves for TabControlActivity once the second page is
 * reached. onCreate inflates both pages into pageViews, builds the indicator dots inside the
 * container layout, then attaches GuidePageAdapter and GuidePageChangeListener to the pager. The
 * adapter adds and removes pages from pageViews by position. The listener restyles the dots or
 * starts the next activity, depending on the selected position. The back key is handed to
 * Methods.backdailog instead of closing the screen directly.
 */
package com.zaltevel.PocketQin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.MyViewPager;

import java.util.ArrayList;

public class ShowPicActivity extends Activity {
	Animation btndisppearAnimation = null;
	private ArrayList<View> pageViews; // 页面集合

	private ImageView imageView;

	private ImageView[] imageViews; // 底部的红点

	// 包裹滑动图片
	private ViewGroup viewPics; // 包裹滑动图片

	// 包裹小圆点
	private ViewGroup viewPoints; // 包裹小圆点

	// 实现滑动切换
	private MyViewPager viewPager; // 实现滑动切换

	private float touchDownX;

	private float touchUpX;

	private boolean willIntercept = true;

	/**
	 * Last position reported by onPageSelected.
	 */
	private int mPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将要分页显示的View装入数组中
		LayoutInflater inflater = getLayoutInflater();
		// The order of adds is the pager position: index 0 is the first page and index 1 is the
		// page whose selection starts TabControlActivity.
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.view_first_show_one, null));
		pageViews.add(inflater.inflate(R.layout.view_first_show_two, null));
		// 创建imageviews数组，大小是要显示的图片的数量
		imageViews = new ImageView[pageViews.size()];
		viewPics = (ViewGroup) inflater.inflate(
				R.layout.view_first_show_container, null);

		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);

		viewPager = (MyViewPager) viewPics.findViewById(R.id.guidePages);
		// 循环加入点点
		for (int i = 0; i < pageViews.size() - 1; i++) {
			imageView = new ImageView(this);
			// 设置小圆点imageview的参数
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(25, 25);
			imageView.setLayoutParams(params);
			// 设置imageview的内边距
			imageView.setPadding(15, 100, 15, 0);
			// 设置image的scale type
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// 设置图片的自动调整
			imageView.setAdjustViewBounds(false);
			imageViews[i] = imageView;

			// 给第一个小圆点设置背景（默认首页）
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.radio_sel);
			} else {
				// 其他页面的小圆点设置为半透明灰色
				imageViews[i].setBackgroundResource(R.drawable.radio);
			}
			// 添加小圆点
			viewPoints.addView(imageViews[i]);
		}
		// 设置当前显示的View
		setContentView(viewPics);
		// 设置页面适配器
		viewPager.setAdapter(new GuidePageAdapter());
		// 设置监听器用来在页面切换时设置不同的小圆点
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// 加载渐显动画
		btndisppearAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
	}

	// 按返回键的时候显示提示框
	@Override
	public void onBackPressed() {
		Methods.backdailog(this);
	}

	// 引导页面的适配器
	class GuidePageAdapter extends PagerAdapter {

		// -----------------------------------------------------------------------------
		// 关闭PageView中的一个项目
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView(pageViews.get(position));
			System.gc();
			System.runFinalization();
			return;
		}

		// -----------------------------------------------------------------------------
		// 结束PageView
		public void finishUpdate(View container) {

		}

		// -----------------------------------------------------------------------------
		public int getCount() {

			return pageViews.size();
		}

		// -----------------------------------------------------------------------------
		// 向PageView中增加一个项目
		public Object instantiateItem(View container, int position) {

			((MyViewPager) container).addView(pageViews.get(position));

			// The page View itself is returned as the item key, which is why isViewFromObject can
			// match keys to views with a plain identity comparison.
			return pageViews.get(position);
		}

		/***
		 * 判断是不是由对象来生产界面
		 */
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		// -----------------------------------------------------------------------------

		/**
		 * 开始更新
		 */
		public void startUpdate(View container) {

		}

		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			// Returning null gives the pager no adapter state, which matches the empty
			// restoreState above.
			return null;
		}
	}

	// 页面切换监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {

			mPosition = position;
			System.out.println("onPageSelected position=" + position);
			// Selecting the second page (position 1) starts TabControlActivity at once rather than
			// updating any dot.
			if (position == 1) {
				Methods.startActivity(ShowPicActivity.this,
						TabControlActivity.class, true);
			} else {
				System.out.println("onPageSelected:position=" + position);
				// With two pages imageViews.length is 2, so the loop runs only for i = 0, and only
				// position 0 reaches here: imageViews[0] loses its image resource and gets the
				// selected background.
				for (int i = 0; i < imageViews.length - 1; i++) {
					System.gc();
					System.runFinalization();
					imageViews[position].setImageResource(0);
					imageViews[position].setBackgroundResource(R.drawable.radio_sel);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.radio);
					}
				}
			}
		}
	}

}
