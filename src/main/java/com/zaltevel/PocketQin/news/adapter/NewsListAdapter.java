/*
 * Feeds a news ListView whose rows show a headline's image, title, summary, comment count or topic
 * mark, source and publication time, and turns row 0 into a swipeable banner of hot topics when
 * there are any. setDate prepends fresh items, drops duplicates and moves the first items of the
 * list into listMapHotTopic, the banner's data. getView then builds the banner through
 * initHotViewPager, whose SlideImageAdapter serves the prebuilt slide views and whose
 * ImagePageChangeListener keeps title and dots in step and wraps past either end. addDate appends
 * older items, and the notifyDataSetChanged overloads can trim the list to 35 before redrawing.
 * Rows and slides share one click listener, and the links and titles it needs are stored as view
 * tags.
 */
package com.zaltevel.PocketQin.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.util.ImageLoader;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.cst.CST_ListViewName;
import com.zaltevel.PocketQin.utils.slide.HotTopicResource;
import com.zaltevel.PocketQin.utils.slide.MyLayout;
import com.zaltevel.PocketQin.utils.slide.SlideImageLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsListAdapter extends BaseAdapter {
	
	/**
	 * Items in display order; stays null until the first setDate, and every merge replaces it with
	 * a new deduplicated list.
	 */
	private ArrayList<NewsItem> mItems;
    private final int mChannelId;
    /**
     * Number of banner slides, which also sizes the dot array; setDate lowers it to 1 for good
     * once the list is shorter than it.
     */
    private int mChannelCount;
    private SimpleDateFormat mDateFormat;
    private View.OnClickListener mOnClickListener;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater = null;
    private boolean mBusy = false;
    
    /*Slide*/
    private ArrayList<View> mImagePageViewList = null;
	private ViewPager mViewPager = null;
	private HotTopicResource hotTopic = null;
	// Circle images banner
	private ViewGroup mImageCircleView = null;
	private ImageView[] mImageCircleViews = null;
	private SlideImageLayout mSlideLayout = null;
	// Topic images title
	private TextView mSlideTitle = null;
	
	/**
	 * Set only while onPageScrolled calls setCurrentItem to wrap around.
	 */
	private Boolean hotscrollLock = false;
	/**
	 * Position and offsets seen by the previous onPageScrolled call; starting at 1 keeps the first
	 * callback from counting as a second rest at either end.
	 */
	private int hotPosition = 1;
	private int hotPositionOffsetPixels = 1;
	private Float hotPositionOffset = 1f;
    /**
     * Display width in pixels, read once in the constructor; slides are built with it and the
     * pager's height is half of it.
     */
    private int ScreenWidth;
    private Context context;
    
    /**
     * Banner data, one map per slide holding image URL, title and link; refilled by each setDate
     * that gets past its early returns.
     */
    private List<Map<String, String>> listMapHotTopic = new ArrayList<Map<String, String>> ();

    /**
     * The context must be an Activity, since it is cast here for the display metrics and later for
     * HotTopicResource; any other context throws ClassCastException.
     */
    public NewsListAdapter(int channelId, int numCount, Context context, View.OnClickListener listener) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mChannelId = channelId;
		mChannelCount = numCount;
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
		mImageLoader = ImageLoader.getInstance();
		mOnClickListener = listener;
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
	}
    
    @Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler view = null;
		View newsContextItem = null;
		ImageView newsImg =null;
		TextView newsTitle =null;
		TextView newsSummary = null;
		TextView newsComment = null;
		TextView newsTopic = null;
		TextView newsSource = null;
		TextView newsPubDateTime = null;
		MyLayout viewNew = null;
		LinearLayout viewOld = null;
	
		// Inflates a row once and caches its child views in a ViewHodler tag; the click listeners
		// are attached only here, as recycled rows keep them.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			view = new ViewHodler();
			
			newsContextItem = convertView.findViewById(R.id.news_context_item);
			newsImg =(ImageView) convertView.findViewById(R.id.news_img);
			newsTitle =(TextView) convertView.findViewById(R.id.news_title);
			newsSummary =(TextView) convertView.findViewById(R.id.news_summary);
			newsComment =(TextView) convertView.findViewById(R.id.news_comment);			
			newsTopic =(TextView) convertView.findViewById(R.id.news_topic);
			newsSource =(TextView) convertView.findViewById(R.id.news_source);
			newsPubDateTime =(TextView) convertView.findViewById(R.id.news_pub_date_time);
			viewNew = (MyLayout) convertView.findViewById(R.id.rlyt_pulldown_item0);
			viewOld = (LinearLayout) convertView.findViewById(R.id.news_item_mainLt);
			 
			
			view.newsContextItem = newsContextItem;
			view.newsImg = newsImg;
			view.newsTitle = newsTitle;
			view.newsSummary = newsSummary;
			view.newsComments = newsComment;
			view.newsTopic = newsTopic;
			view.newsSource = newsSource;
			view.newsPubDateTime = newsPubDateTime;
			view.viewNew = viewNew;
			view.viewOld = viewOld;
			convertView.setTag(view);
	
			viewOld.setOnClickListener(mOnClickListener);
			newsImg.setOnClickListener(mOnClickListener);
		} else {
			view = (ViewHodler) convertView.getTag();
			newsContextItem = view.newsContextItem;
			newsImg =view.newsImg;
			newsTitle =view.newsTitle;
			newsSummary =view.newsSummary;
			newsComment =view.newsComments;
			newsTopic =view.newsTopic;
			newsSource =view.newsSource;
			newsPubDateTime =view.newsPubDateTime;
			viewNew = view.viewNew;
			viewOld = view.viewOld;
	
		}
		
		// Rows are recycled, so the banner is hidden and the normal row shown first; row 0 then
		// chooses between them.
		viewNew.setVisibility(View.GONE);
		viewOld.setVisibility(View.VISIBLE);
		if (position == 0) {
			viewOld.setVisibility(View.GONE);
			if (listMapHotTopic != null && listMapHotTopic.size() != 0) {
				viewNew.setVisibility(View.VISIBLE);
				mSlideTitle = (TextView) viewNew.findViewById(R.id.tvTitle_pulldown_item0);
				// Rebuilds the pager only when this row's pager is not the one last built, or when
				// setDate has brought other hot-topic titles than it shows, so redrawing row 0 (also
				// after a swipe of the banner) keeps the existing pager.
				if (mViewPager != viewNew.findViewById(R.id.viewPager_top_item0) || !Arrays.equals(hotTopic.strTitles,
						new HotTopicResource((Activity) context, listMapHotTopic).strTitles)) {
					initHotViewPager(viewNew);
				}
			} else {
				viewOld.setVisibility(View.VISIBLE);
			}
		} 
	
		// Row 0 is still bound below even when the banner hides it, so its tags and image stay
		// set.
		NewsItem itemData = mItems.get(position);
		
		String DownloadImageUrl = itemData.imageDownloadUrl; 
		newsImg.setTag(DownloadImageUrl);
		newsTitle.setText(itemData.title);
		newsSummary.setText(itemData.brief);
		// An is_topic of "0" marks an ordinary story that shows its comment count; any other
		// value, null included, shows the topic mark instead.
		if ("0".equals(itemData.is_topic)) {
			newsComment.setVisibility(View.VISIBLE);
			newsComment.setText(itemData.comments);
			newsTopic.setVisibility(View.GONE);
		} else {
			newsComment.setVisibility(View.GONE);
			newsTopic.setVisibility(View.VISIBLE);
		}
		newsSource.setText(itemData.source);
	
		// use cached data
		String formatDate = itemData.formatDate;
		// Formats pubDateTime, as milliseconds for Date, only once and stores the text on the
		// item, so later redraws of the same item skip the formatter.
		if (formatDate == null) {
			formatDate = mDateFormat.format(new Date(itemData.pubDateTime));
			itemData.formatDate = formatDate;
		}
		newsPubDateTime.setText(formatDate);
		
		// These tags give the shared click listener the row's link, item, title view and title.
		viewOld.setTag(R.id.new_item_link_tag, itemData.link);
		viewOld.setTag(R.id.new_item_obj, itemData);
		viewOld.setTag(R.id.new_item_title_view, newsTitle);
		viewOld.setTag(R.id.new_item_title_tag, itemData.title);	
		newsImg.setTag(R.id.new_image_link_tag, itemData.imageLink);
	
		
		// A readStatus of 0 draws the title black; any other value uses the other fixed color.
		if(itemData.readStatus == 0){
			newsTitle.setTextColor(Color.BLACK);
		}else{
			newsTitle.setTextColor(-6513508);	
		}
	
		String showImageUrl;
		
		// Only a URL containing "http" is loaded as is; null or any other value falls back to the
		// fixed default URL.
		if(DownloadImageUrl != null){
			if(DownloadImageUrl.contains("http")){
				showImageUrl =  DownloadImageUrl;
			}else{
				showImageUrl =  "http://images.example/img/13/0927/222123dddd052.jpg";
			}
		}else{
			showImageUrl =  "http://images.example/img/13/0927/222123dddd052.jpg";
		}
		
		mImageLoader.loadImage(showImageUrl, newsImg, itemData.imagePath, itemData.channelId, itemData._id);
	
		return convertView;
	}
    
	/**
	 * Holds the looked-up child views of one inflated row, stored as the row's tag so recycled
	 * rows skip findViewById.
	 */
	static class ViewHodler {
		View newsContextItem;
		ImageView newsImg;
		TextView newsTitle;
		TextView newsSummary;
		TextView newsComments;
		TextView newsTopic;
		TextView newsSource;
		TextView newsPubDateTime;
		MyLayout viewNew;
		LinearLayout viewOld;
	     
	}

	/**
	 * Prepends a fresh batch, then rebuilds the banner data. Example with mChannelCount 3 and
	 * merged list [A, B, C, D]: the banner gets A, B and C, A and B are removed, and the list
	 * becomes [C, D], so C stays as row 0 behind the banner. A null batch, or an empty one once
	 * data exists, returns at once and leaves the banner as it was.
	 */
	public void setDate(ArrayList<NewsItem> items) {
		if (items == null) return;
		if (mItems == null) {
			mItems = items;
		} else {
			int len = items.size();
			if (len == 0) {
				return;
			} else {
				mItems.addAll(0, items);
			}
		}
		
		if (mItems != null) {
			// Keeps the first occurrence of each item, so copies from the new batch win over older
			// ones already listed.
			mItems = (ArrayList<NewsItem>) removeDuplicateWithOrder(mItems);
			if (mItems.size() < mChannelCount) {
				mChannelCount = 1;
			}
			
			// Any exception here, such as get(0) on an empty list, is caught and ignored, leaving
			// listMapHotTopic with whatever was added before it.
			try{
				if (!listMapHotTopic.isEmpty()) {
					listMapHotTopic.clear();
				}
				
				Map<String, String> map;
				for (int i = 0; i < mChannelCount; i++) {
					map = new HashMap<String, String>();
					map.put(CST_ListViewName.IMG_NEWS, mItems.get(0).imageDownloadUrl);
					map.put(CST_ListViewName.TV_TITLE_NEWS, mItems.get(0).title);
					map.put(CST_ListViewName.TV_CODE_NEWS, mItems.get(0).link);
					listMapHotTopic.add(map);
					// The last banner item stays in the list; the earlier ones are removed so each
					// next pass reads a new get(0).
					if (i == mChannelCount-1 || mChannelCount - 1 < 0) break;
					mItems.remove(0);	
				}
				Log.e("ListAdapter", "done!");
			}catch (Exception e) {
			}
		}
		
	}

	/**
	 * Empties the list in place but leaves the banner data as it was.
	 */
	public void removeDate() {
		mItems.clear();
	}
	
	/**
	 * Appends an older batch and drops duplicates, keeping the earlier copy; does nothing before
	 * the first setDate and leaves the banner untouched.
	 */
	public void addDate(ArrayList<NewsItem> items) {
		if (mItems != null) {
			mItems.addAll(items);
			mItems = (ArrayList<NewsItem>) removeDuplicateWithOrder(mItems);
		}
	}
	
	/**
	 * Removes items from the end until at most 35 remain; for example 40 items lose indexes 39
	 * down to 35.
	 */
	private void cutDate() {
		int len = (mItems == null ? 0 : mItems.size());
		if (len > 35) {
			for (int i = len; i > 35; i--) {
				mItems.remove(i - 1);
			}
		}
	}
	
	public ArrayList<NewsItem> getDate() {
		return mItems;
	}

	public void setFlagBusy(boolean isBusy) {
		this.mBusy = isBusy;
	}

	// release held resources
	public void destory() {
		// Drops the listener, formatter, loader and items; afterwards getCount returns 0.
		mOnClickListener = null;
		mDateFormat = null;
		mImageLoader = null;
		mItems.clear();
		mItems = null;
	}

	/**
	 * Redraws the list, first trimming it to 35 items when cut is true.
	 */
	public void notifyDataSetChanged(ListView listView, boolean cut) {
		listView.smoothScrollBy(0, 0);
		if (cut) {
			this.cutDate();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Trims and redraws only when more than 35 items are held; otherwise it does nothing, not even
	 * a redraw.
	 */
	public void notifyDataSetChanged(ListView listView) {
		if(this.getCount() > 35){
			listView.smoothScrollBy(0, 0);
			this.cutDate();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns a new list with each element's first occurrence in original order, with equality
	 * decided by equals and hashCode through the HashSet; the passed list is left as it was.
	 */
	public static List removeDuplicateWithOrder(List list){ 
		Set set = new HashSet();
		List newList = new ArrayList(); 
		
		for (Iterator iter = list.iterator(); iter.hasNext();) {    
			Object element = iter.next();    
		    if (set.add(element)){    
		    	newList.add(element);
		    }    
		 }    
		return newList; 
	} 
	
	
	/****************************
	 * Hot Topic View Controller
	 ****************************/
	
	public void initHotViewPager(MyLayout view) {
		// Rebuilds the banner from listMapHotTopic with one slide and one indicator dot per
		// mChannelCount, so the data and hotTopic's strUrls and strTitles must hold at least that
		// many entries. The fields set here are shared with the listener and pager adapter below
		// and with getView's check for a rebuild.
		mImagePageViewList = new ArrayList<View>();
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager_top_item0);
		
		hotTopic = new HotTopicResource((Activity)context, listMapHotTopic);
		mImageCircleViews = new ImageView[mChannelCount];
		mImageCircleView = (ViewGroup) view.findViewById(R.id.layout_circle_images);
		mSlideLayout = new SlideImageLayout(context, hotTopic, ScreenWidth);
		mSlideLayout.setCircleImageLayout(mChannelCount);
		mImagePageViewList.clear();
		mImageCircleView.removeAllViews();

		for (int i = 0; i < mChannelCount; i++) { 
			// A slide carries its headline's link and title as a row does and opens through the rows' listener.
			View slide = mSlideLayout.getSlideImageLayout(hotTopic.strUrls[i]);
			slide.setId(R.id.news_item_mainLt);
			slide.setTag(R.id.new_item_link_tag, listMapHotTopic.get(i).get(CST_ListViewName.TV_CODE_NEWS));
			slide.setTag(R.id.new_item_title_tag, hotTopic.strTitles[i]);
			slide.setOnClickListener(mOnClickListener);
			mImagePageViewList.add(slide);
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
		}
		
		mSlideTitle = (TextView) view.findViewById(R.id.tvTitle_pulldown_item0);
		mSlideTitle.setText(hotTopic.strTitles[0]);
		
		mViewPager.setAdapter(new SlideImageAdapter());
		// The pager's height is half the screen width, for example 360 pixels on a 720-pixel-wide
		// display.
		RelativeLayout.LayoutParams imageLinerLayoutParames = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, ScreenWidth / 2);
		mViewPager.setLayoutParams(imageLinerLayoutParames);
		
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		view.setChild_viewpager(mViewPager);
	}

	/**
	 * Keeps the banner's title and dots in step with the page and wraps swipes past either end.
	 */
	public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Wraps at the ends: when this callback and the one before both report the last page
			// with zero pixel offset, as when the user drags past it, the pager scrolls to page 0,
			// and two such callbacks at page 0 scroll to the last page. For example, with 3 pages,
			// two calls with position 2 and zero offset move to page 0.
			int pagesize = hotTopic.strUrls.length;

			if (!hotscrollLock && (position == pagesize - 1) && (hotPosition == pagesize - 1)
					&& (positionOffsetPixels == 0) && (hotPositionOffsetPixels == 0) && (hotPositionOffset == 0)
					&& (hotPositionOffset == 0)) {
				hotscrollLock = true;
				mViewPager.setCurrentItem(0, true);
				hotscrollLock = false;
			} else if (!hotscrollLock && (position == 0) && (hotPosition == 0)
					&& (positionOffsetPixels == 0) && (hotPositionOffsetPixels == 0) && (positionOffset == 0)
					&& (hotPositionOffset == 0)) {
				hotscrollLock = true;
				mViewPager.setCurrentItem(pagesize - 1, true);
				hotscrollLock = false;
			} else if (!hotscrollLock) {
				hotPosition = position;
				hotPositionOffset = positionOffset;
				hotPositionOffsetPixels = positionOffsetPixels;
			} else {
				hotPosition = 1;
				hotPositionOffset = 1f;
				hotPositionOffsetPixels = 1;
			}
		}

		@Override
		public void onPageSelected(int index) {
			// The index picks the title shown under the pager; the loop marks the selected dot and
			// clears every other one.
			mSlideLayout.setPageIndex(index);
			mSlideTitle.setText(hotTopic.strTitles[index]);
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index].setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * Pages are the slide views built once in initHotViewPager; each is added to the pager when
	 * needed, returned as its own key and removed again when destroyed.
	 */
	public class SlideImageAdapter extends PagerAdapter {
		@Override   
		public int getCount() {    
			return mImagePageViewList.size();   
		}     
		
		@Override   
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;   
		}       
		
		@Override
		public int getItemPosition(Object object) {    
			return super.getItemPosition(object);    
		}

		@Override
		public void destroyItem(View container, int position, Object object) {    
			((ViewPager) container).removeView(mImagePageViewList.get(position));   
		} 
		
		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, int position) {    
			((ViewPager) container).addView(mImagePageViewList.get(position));     
			return mImagePageViewList.get(position);  
		} 
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
