/*
 * Builds rows of a news list from maps of string fields keyed by CST_ListViewName names. A row
 * whose row index equals CST.TOUTIAO becomes a header holding a one-page ViewPager, built from the
 * same data through HotTopicResource and SlideImageLayout. Other rows show text and, when
 * Methods.isShowNewsPic is set, start a DownImageLoadBitmapTask for their image. The pager's
 * adapter and page listener are inner classes that share mImagePageViewList, mSlideLayout,
 * mSlideTitle and hotTopic, so initHotViewPager must run before the pager shows a page.
 */
package com.zaltevel.PocketQin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.DownImageLoadBitmapTask;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_ListViewName;
import com.zaltevel.PocketQin.utils.slide.HotTopicResource;
import com.zaltevel.PocketQin.utils.slide.MyLayout;
import com.zaltevel.PocketQin.utils.slide.SlideImageLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotNewAdapter extends BaseAdapter {
	/** 日志标签 */
	private static final String TAG = HotNewAdapter.class.getSimpleName();
	// 最热新闻
	private List<Map<String, String>> listMapHotNews;
	// 热点话题
	private List<Map<String, String>> listMapHotTopic = new ArrayList<Map<String, String>>();
	private LayoutInflater mInflater;
	private List<Map<String, String>> listMapHot;
	private Context context;
	private ArrayList<View> mImagePageViewList = null;// 滑动图片集合
	private ViewPager mViewPager = null;
	private HotTopicResource hotTopic = null;

	private ViewGroup mImageCircleView = null;
	private ImageView[] mImageCircleViews = null;
	private SlideImageLayout mSlideLayout = null;
	private TextView mSlideTitle = null;
	/**
	 * hotscrollLock and the three hot fields hold the last scroll state seen by onPageScrolled;
	 * the starting offset-pixel value of 1 keeps the wrap-around checks from firing on the first
	 * callback.
	 */
	private Boolean hotscrollLock = false;

	private int hotPosition = 1;

	private int hotPositionOffsetPixels = 1;

	private Float hotPositionOffset = 1.0f;
	private int ScreenWidth;
	/**
	 * The context must be an Activity; it is cast here for the screen width and later for the
	 * image task and HotTopicResource.
	 */
	public HotNewAdapter(Context context, List<Map<String, String>> datas,
			List<Map<String, String>> topicDatas) {
		this.context = context;
		listMapHot = datas;
		this.listMapHotTopic = topicDatas;
		mInflater = LayoutInflater.from(context);
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		ScreenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return listMapHot != null ? listMapHot.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int mP=position;
		// The topic list is replaced by the row data on every call, so the header slide reads the
		// same maps as the rows.
		listMapHotTopic = listMapHot;
		HotNewsHolder holder = new HotNewsHolder();				
		// A new view is inflated on every call and convertView is ignored, so no row state carries
		// over between positions.
		convertView = mInflater.inflate(R.layout.pulldown_item0, null);	
		
		holder.ItemRowIndex = (TextView) convertView.findViewById(R.id.tvRowIndex_pulldown_item);
		holder.ItemTitle = (TextView) convertView.findViewById(R.id.tvTitle_pulldown_item);
		holder.ItemContent = (TextView) convertView.findViewById(R.id.tvContent_pulldown_item);
		holder.ItemCode = (TextView) convertView.findViewById(R.id.tvCode_pulldown_item);
		holder.ItemTopic = (TextView) convertView.findViewById(R.id.tvTopic_pulldown_item);
		holder.ItemComment = (TextView) convertView.findViewById(R.id.tvComment_pulldown_item);
		holder.ItemNewsImg = (ImageView) convertView.findViewById(R.id.img_pulldown_item);
		holder.viewOld = convertView.findViewById(R.id.llyt_pulldown_item);
		holder.viewNew = (MyLayout) convertView.findViewById(R.id.rlyt_pulldown_item0);
		holder.hotNews = (FrameLayout) convertView.findViewById(R.id.lt_hotNews);
		
		convertView.setTag(holder);
		// Any exception while filling the row is printed, and the partly filled view is still
		// returned.
		try {
			if (listMapHot != null) {
				holder.ItemRowIndex.setText((listMapHot.get(position)).get(CST_ListViewName.ROW_INDEX_NEWS));
				holder.ItemTitle.setText((listMapHot.get(position)).get(CST_ListViewName.TV_TITLE_NEWS));
				holder.ItemContent.setText((listMapHot.get(position)).get(CST_ListViewName.TV_CONTENT_NEWS));
				holder.ItemCode.setText((listMapHot.get(position)).get(CST_ListViewName.TV_CODE_NEWS));
				holder.ItemComment.setText((listMapHot.get(position)).get(CST_ListViewName.TV_COMMENT));	
				holder.ItemNewsImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ohainan_default_img_small));
				// Rows whose row index equals CST.TOUTIAO swap the plain layout for the slide
				// header; each such row rebuilds the pager and overwrites the shared slide fields.
				if(CST.TOUTIAO.equals((listMapHot.get(position)).get(CST_ListViewName.ROW_INDEX_NEWS))){						
					holder.ItemTopic.setVisibility(View.GONE);
					holder.ItemComment.setVisibility(View.GONE);
					holder.viewOld.setVisibility(View.GONE);
					holder.viewNew.setVisibility(View.VISIBLE);
					initHotViewPager(holder.viewNew);
				}else{					
					// A topic of "0" hides the topic label and shows the comment count; other
					// values leave both as laid out.
					if("0".equals(listMapHot.get(position).get(CST_ListViewName.TV_TOPIC))){
						holder.ItemTopic.setVisibility(View.GONE);
						holder.ItemComment.setVisibility(View.VISIBLE);
					}
					// The image task gets the placeholder drawable and a flag that is true for
					// rows past position 30.
					if (Methods.isShowNewsPic) {
						DownImageLoadBitmapTask task = new DownImageLoadBitmapTask(
								(Activity)context, holder.ItemNewsImg, true,null,null, context.getResources().getDrawable(R.drawable.ohainan_default_img_small),mP>30);
						task.execute((listMapHot.get(position)).get(CST_ListViewName.IMG_NEWS));
					}
				}
					
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
		
	}
	
	/**
	 * 初始化滑动ViewPager ,并且滑动ViewPager时候同步设置导航index变化
	 */
	public void initHotViewPager(MyLayout viewNew) {		
		mImagePageViewList = new ArrayList<View>();
		mViewPager = (ViewPager)viewNew.findViewById(R.id.viewPager_top_item0);				
		hotTopic = new HotTopicResource((Activity)context,listMapHotTopic);		
		mSlideLayout = new SlideImageLayout(context, hotTopic,ScreenWidth);	
		// Count is fixed at 1, so only the first URL and title are used, and hotTopic must hold at
		// least one entry.
		int count = 1;
		mSlideLayout.setCircleImageLayout(count);		
		mImagePageViewList.clear();
		for (int i = 0; i < count; i++) {			
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(hotTopic.strUrls[i]));
		}
		
		mSlideTitle = (TextView) viewNew.findViewById(R.id.tvTitle_pulldown_item0);
		mSlideTitle.setText(hotTopic.strTitles[0]);
		
		mViewPager.setAdapter(new SlideImageAdapter());
		// The pager is as wide as its parent and half the screen width tall, e.g. 540 pixels on a
		// 1080-pixel screen.
		RelativeLayout.LayoutParams imageLinerLayoutParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                ScreenWidth/2);
		mViewPager.setLayoutParams(imageLinerLayoutParames);
        
		/**
		 * 设置ViewPager的滑动监听，在滑动ViewPager时同步导航index的变化。
		 */
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		
		viewNew.setChild_viewpager(mViewPager);
	}
	
	
	
	

	/**
	 * Serves the prebuilt views in mImagePageViewList. instantiateItem adds the view at a position
	 * and returns that view as its key, so isViewFromObject can compare by identity. State saving
	 * keeps nothing.
	 */
	public class SlideImageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImagePageViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mImagePageViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImagePageViewList.get(position));

			return mImagePageViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
		@Override    
	    public int getItemPosition(Object object) {    
	        return super.getItemPosition(object);    
	    }
	}
	


    /**
	 * 页卡切换监听
	 */
    public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Keeps the title and dots in step with the shown page: the selected index gets
         * dot_selected and every other dot gets dot_none.
         */
        @Override
        public void onPageSelected(int index) {
        	mSlideLayout.setPageIndex(index);
        	mSlideTitle.setText(hotTopic.strTitles[index]);
            for (int i = 0; i < mImageCircleViews.length; i++) {
            	mImageCircleViews[index].setBackgroundResource(R.drawable.dot_selected);
                if (index != i) {
                	mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
                }
            }
        }

        /**
         * Gives the pager a wrap-around. When the pager rests on the last page with zero offset,
         * both now and in the recorded state, it jumps to page 0; resting on page 0 twice jumps to
         * the last page. For 3 pages, two callbacks at position 2 with offset 0 move it to page 0.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
        	int count = hotTopic.strUrls.length;

			if(!hotscrollLock && position==count-1  && hotPosition==count-1 && positionOffsetPixels==0 
					&& hotPositionOffsetPixels==0 && hotPositionOffset==0 && hotPositionOffset==0){
				// The lock is held around setCurrentItem, so callbacks made during the jump skip
				// both checks and store the sentinel values 1 instead of real positions.
				hotscrollLock = true;	
				mViewPager.setCurrentItem(0, true);
				hotscrollLock = false;					
				return;
			}			
			if(!hotscrollLock && position==0  && hotPosition==0 && positionOffsetPixels==0 
					&& hotPositionOffsetPixels==0 && positionOffset==0 && hotPositionOffset==0){		
				hotscrollLock = true;					
				mViewPager.setCurrentItem(count-1, true);
				hotscrollLock = false;					
				return;
			}

			// Outside a jump the current state is recorded for the next callback's comparison.
			if(!hotscrollLock){
				hotPosition = position;
				hotPositionOffset = positionOffset;
				hotPositionOffsetPixels = positionOffsetPixels;		
			}else{
				hotPosition = 1;
				hotPositionOffset = 1.0f;
				hotPositionOffsetPixels = 1;
			}
	        
        }

        @Override
        public void onPageScrollStateChanged(int index) {
        	
        }
    };
	/**
	 * Caches a row's views; getView stores it as the view tag, but since it always inflates a new
	 * view it never reads the tag back.
	 */
	public final class HotNewsHolder {
		public TextView ItemRowIndex;// ID,位点
		public TextView ItemTitle;// 列表项的标题
		public TextView ItemContent;// 列表项的内容
		public TextView ItemCode;// 列表项的编码
		public TextView ItemTopic;// 热点话题
		public TextView ItemComment;// 评论
		public ImageView ItemNewsImg;// 左侧图片
		public MyLayout viewNew;
		public View viewOld;	
		public FrameLayout hotNews;
	}

}
