/*
 * A vertical LinearLayout that holds a hidden header TextView above a ListView, plus an optional
 * footer. dispatchTouchEvent feeds every touch to mPull, which measures the drag from the down
 * point and shows the header while the list is at its top. On release, mPull calls onRefresh if
 * the drag passed the threshold. mRefreshing and mLoadingMore block repeat calls until
 * RefreshComplete or notifyDidMore clears them on the main thread.
 */
package com.zaltevel.PocketQin.utils.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;

/**
 * 下拉刷新、底部"更多"的列表。列表在顶端时下拉超过一定距离松开即 onRefresh；点底部"更多"即 onMore。
 * RefreshComplete / notifyDidMore 可在任意线程调用。
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * The drag distance in dp; init multiplies it by the screen density, so 60 dp is 120 px at
	 * density 2.
	 */
	private static final int PULL_DP = 60;

	private TextView mHeader;
	private ListView mListView;
	private TextView mFooter;
	private OnPullDownListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRefreshing;
	private boolean mLoadingMore;
	/**
	 * True while the current drag is past the threshold; every release resets it.
	 */
	private boolean mReady;
	/**
	 * -1 means no drag is in progress, so a MOVE that arrives without a seen DOWN takes its own y
	 * as the start point.
	 */
	private float mDownY = -1;
	private OnTouchListener mPull;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final float threshold = PULL_DP * context.getResources().getDisplayMetrics().density;
		mPull = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (mDownY < 0) {
						mDownY = event.getY();
					}
					float dy = event.getY() - mDownY;
					// The header reacts only while the list shows its first row at the top and no
					// refresh is running. An upward drag leaves the header as it is.
					if (!mRefreshing && dy > 0 && atTop()) {
						mReady = dy > threshold;
						mHeader.setText(mReady ? R.string.releaseToRefresh : R.string.pullToRefresh);
						mHeader.setVisibility(VISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mDownY = -1;
					// A release acts only while the header is showing: a pull past the threshold
					// starts the refresh, and a short pull hides the header again without calling
					// the listener.
					if (!mRefreshing && mHeader.getVisibility() == VISIBLE) {
						if (mReady && mListener != null) {
							mRefreshing = true;
							mHeader.setText(R.string.refreshing);
							mListener.onRefresh();
						} else {
							mHeader.setVisibility(GONE);
						}
					}
					mReady = false;
					break;
				}
				// Returning false leaves every event to the list, so scrolling and row clicks
				// carry on as usual.
				return false;
			}
		};
	}

	/** 下拉在到达列表之前经过这里：列表上另设的 OnTouchListener 不妨碍它 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mPull.onTouch(mListView, event);
		return super.dispatchTouchEvent(event);
	}

	private boolean atTop() {
		// An empty list counts as being at the top; otherwise row 0 must be first and its top must
		// not be scrolled above the list's edge.
		return mListView.getChildCount() == 0
				|| (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/** 显示底部"更多" */
	public void setShowFooter() {
		// A second call does nothing, so only one footer is ever added.
		if (mFooter != null) {
			return;
		}
		mFooter = new TextView(getContext());
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 24, 0, 24);
		mFooter.setText(R.string.loadMore);
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mLoadingMore && mListener != null) {
					mLoadingMore = true;
					mFooter.setText(R.string.loadingMore);
					mListener.onMore();
				}
			}
		});
		mListView.addFooterView(mFooter);
	}

	/** 刷新结束 */
	public void RefreshComplete() {
		mHandler.post(new Runnable() {
			public void run() {
				mRefreshing = false;
				mHeader.setVisibility(GONE);
			}
		});
	}

	/** "更多"加载结束 */
	public void notifyDidMore() {
		mHandler.post(new Runnable() {
			public void run() {
				mLoadingMore = false;
				if (mFooter != null) {
					mFooter.setText(R.string.loadMore);
				}
			}
		});
	}
}
