/*
 * Feeds NewsItem rows into a ListView; each row shows a title, brief, date and an image that
 * ImageLoader fetches into a file named after the last part of the image URL. Callers load data
 * with setDate, which puts new items in front, or addDate, which appends; both drop duplicates and
 * keep the first copy. The investigate filters rebuild mSelectedItems from a list, keeping either
 * only items whose is_topic is "1" or all of them. The notifyDataSetChanged overloads can trim
 * mItems to 35 entries before the base refresh.
 */
package com.zaltevel.PocketQin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.util.ImageLoader;
import com.zaltevel.PocketQin.utils.Methods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * List adapter for NewsItem rows. getCount() counts mItems but getView() reads mSelectedItems;
 * after setDate/addDate and the investigate filters both name the same list.
 */
public class CouncilAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater = null;
	private ArrayList<NewsItem> mItems;
	private ArrayList<NewsItem> mSelectedItems;
	private boolean mBusy = false;
	private OnClickListener mOnClickListener;
	private ImageLoader mImageLoader;
	private SimpleDateFormat mDateFormat;
	private int mChannelCount;
	private final int mChannelId;
	private Context context;
	private int ScreenWidth;
	private LinearLayout.LayoutParams param;
	private int ItemWidth;
	private boolean isInvestigate = false;
	public CouncilAdapter(int channel_id, int count, Context cxt, OnClickListener onClickListener){
		mInflater = LayoutInflater.from(cxt);
		context = cxt;
		mChannelId = channel_id;
		mChannelCount = count;
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
		mImageLoader = ImageLoader.getInstance();
		mOnClickListener = onClickListener;
		// The context must be an Activity, because the cast is needed to read the screen width;
		// param sizes a row image as full width by half width, e.g. 1080 by 540.
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		ScreenWidth = dm.widthPixels;
		ItemWidth = dm.widthPixels;
		param = new LinearLayout.LayoutParams(ItemWidth,ItemWidth/2);
	}
	@Override
	public int getCount() {
		return (mItems == null)? 0: mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHodler holder;
		ImageView ivNewImg;
		TextView ivTitle;
		TextView ivDate;
		TextView ivTel;
		LinearLayout ltCouncil;
		// Only fresh rows are inflated and wired to the shared click listener; recycled rows reuse
		// the views cached in the holder tag, so the listener is attached once per view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_council, null);
			holder = new ViewHodler();
			ivNewImg=(ImageView) convertView.findViewById(R.id.news_img);
			ivTitle=(TextView)convertView.findViewById(R.id.tv_council_title);
			ivDate=(TextView)convertView.findViewById(R.id.tv_council_date);
			ivTel=(TextView)convertView.findViewById(R.id.tv_council_tel);
			ltCouncil=(LinearLayout)convertView.findViewById(R.id.lt_council);
			holder.imgCouncil=ivNewImg;
			holder.tvTitle=ivTitle;
			holder.tvTel=ivTel;
			holder.tvDate=ivDate;
			holder.ltCouncil=ltCouncil;
			convertView.setTag(holder);
			ltCouncil.setOnClickListener(mOnClickListener);
		} else {
			holder = (ViewHodler) convertView.getTag();
			ivNewImg=holder.imgCouncil;
			ivTitle=holder.tvTitle;
			ivTel=holder.tvTel;
			ivDate=holder.tvDate;
			ltCouncil=holder.ltCouncil;
		}
		NewsItem item = mSelectedItems.get(position);	
		/* 设置图片初始化 */
		String imageUrl = item.imageDownloadUrl;
		ivNewImg.setTag(imageUrl);
		ivTitle.setText(item.title);
		ivTel.setText(item.brief);
		ivDate.setText(item.pubDate);
		// These tags give the shared click listener this row's link, item, title view and title,
		// since the same listener object serves every row.
		ltCouncil.setTag(R.id.new_item_link_tag, item.link);
		ltCouncil.setTag(R.id.new_item_obj, item);
		ltCouncil.setTag(R.id.new_item_title_view, ivTitle);
		ltCouncil.setTag(R.id.new_item_title_tag, item.title);
		ivNewImg.setTag(R.id.new_image_link_tag, item.imageLink);
		// A blank URL hides the image, but it has no "http", so it is still swapped for the fixed
		// fallback URL and loadImage is still called; a null URL also gets the fallback.
		if(imageUrl != null){
			if("".equals(imageUrl.trim())){
				ivNewImg.setVisibility(View.GONE);
			}else{
				ivNewImg.setVisibility(View.VISIBLE);
			}
			if(imageUrl.contains("http")){
			}else{
				imageUrl = "http://images.example/img/13/0927/222123dddd052.jpg";
			}
		}else{
			imageUrl = "http://images.example/img/13/0927/222123dddd052.jpg";
		}
		// The file name is the text after the last '/', e.g. ".../a/pic.jpg" gives "pic.jpg"; it
		// goes to the app cache only when no SD card is present and the name is under 4
		// characters, otherwise to the directory from Methods.getAutoDirectory.
		String IMGType=imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		String newFile;
		if(!Methods.chkSDCardState() && IMGType.length()<4){
			newFile=context.getCacheDir()+ "/" +IMGType;
		}else{
			newFile=Methods.getAutoDirectory(false, true)+IMGType;
		}
		mImageLoader.loadImage(imageUrl, ivNewImg, newFile, item.channelId, item._id);
		return convertView;
	}

	/**
	 * New items go in front of the current ones, so after deduplication a newer copy wins over an
	 * older equal one. The first call takes the list as given before deduplicating it. On later
	 * calls an empty list returns early and leaves mSelectedItems unchanged.
	 */
	public void setDate(ArrayList<NewsItem> items) {
		if (items != null) {
			if (mItems == null) {
				mItems = items;
			} else {
				int size = items.size();
				if (size == 0)
					return;
				mItems.addAll(0, items);
			}
			if (mItems != null) {
				mItems= (ArrayList<NewsItem>)removeDuplicateWithOrder(mItems); 
				mSelectedItems = mItems;
			}
		}
	}
	
	/**
	 * Needs a prior setDate; after setDate, mSelectedItems names the same list, so both are
	 * emptied.
	 */
	public void removeDate(){
		mItems.clear();
	}

	/**
	 * Does nothing before setDate(). Appends and deduplicates, then shows the whole list again
	 * through the current investigate filter, so getView reads the list that getCount counts.
	 */
	public void addDate(ArrayList<NewsItem> items) {
		if (mItems != null) {
			mItems.addAll(items);
			mItems= (ArrayList<NewsItem>)removeDuplicateWithOrder(mItems); 
			if (isInvestigate) setIsInvestigate(mItems); else setNoInvestigate(mItems);
		}
	}
	
	/**
	 * Drops entries from the end until 35 remain; e.g. 40 items lose indices 39 down to 35.
	 */
	private void cutDate() {
		int length = (mItems == null)? 0: mItems.size();
		if (length > 35) {
			while (length > 35)
				mItems.remove(--length);
		}
	}
	
	public ArrayList<NewsItem> getDate() {
		return mItems;
	}
	
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}
	
	/**
	 * Calls clear on mItems, so it needs loaded data; afterwards getCount returns 0 and addDate
	 * does nothing until setDate supplies a list.
	 */
	public void destory() {
		mOnClickListener = null;
		mDateFormat = null;
		mImageLoader = null;
		mItems.clear();
		mItems = null;
	}
	
	/**
	 * With isCut true, mItems is trimmed to 35 before the base refresh.
	 */
	public void notifyDataSetChanged(ListView lvNewsList, boolean isCut) {
		lvNewsList.smoothScrollBy(0, 0);
		if (isCut) {
			cutDate();
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * Refreshes only when more than 35 items are counted; at 35 or fewer nothing happens, not even
	 * a redraw.
	 */
	public void notifyDataSetChanged(ListView lvNewsList) {
		int count = getCount();
		if (count > 35) {
			lvNewsList.smoothScrollBy(0, 0);
			cutDate();
			super.notifyDataSetChanged();
		}
	}
	
    /**
     * Copies each element into a new list the first time equals and hashCode see it, e.g. [a, b,
     * a, c] gives [a, b, c]; the input list is not changed.
     */
    public static List removeDuplicateWithOrder(List list) {
        Set set  = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
             Object element = iter.next();
             if (set.add(element))
                newList.add(element);
        }
        return newList;
    }
    
    /**
     * Both mItems and mSelectedItems end up naming the filtered list, and items is read after the
     * clear, so it must not be the current selection list; each item needs a non-null is_topic for
     * the trim.
     */
    public void setIsInvestigate(ArrayList<NewsItem> items){
    	isInvestigate = true;
    	if(mSelectedItems != null){
    		mItems = mSelectedItems;
    		mSelectedItems.clear();
    	}else{
    		mSelectedItems = new ArrayList<NewsItem>();
    	}
    	for(int i = 0 ; i < items.size() ; i++){
    		if("1".equals(items.get(i).is_topic.trim())){
    			mSelectedItems.add(items.get(i));
    		}
    	}
    }
    
    /**
     * Same reset as setIsInvestigate, but copies every item of items without filtering.
     */
    public void setNoInvestigate(ArrayList<NewsItem> items){
    	isInvestigate = false;
    	if(mSelectedItems != null){
    		mItems = mSelectedItems;
    		mSelectedItems.clear();
    	}else{
    		mSelectedItems = new ArrayList<NewsItem>();
    	}
    	for(int i = 0 ; i < items.size() ; i++){
    		mSelectedItems.add(items.get(i));
    	}
    }
   static class ViewHodler {
       private ImageView imgCouncil;
	   private TextView tvTitle;
	   private TextView tvDate;
	   private TextView tvTel;
	   private LinearLayout ltCouncil;
   }
}
