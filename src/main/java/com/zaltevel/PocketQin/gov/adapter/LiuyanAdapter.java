/*
 * Fills a ListView with NewsItem rows, each showing an image, title, brief text and date in a
 * recycled layout whose views are cached in a holder stored as the row's tag. Each row's clickable
 * container carries the item, its link, title and title view as keyed tags, so the click listener
 * passed to the constructor can read them. Data arrives through setDate, which prepends on
 * refresh, and addDate, which appends; both remove duplicates in order and make the displayed list
 * the same object as the stored one. The notifyDataSetChanged overloads stop scrolling and may
 * trim the list to 35 entries before redrawing. Images go to the shared ImageLoader together with
 * a cache file path chosen for each row.
 */
package com.zaltevel.PocketQin.gov.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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

public class LiuyanAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NewsItem> mItems;
	private ArrayList<NewsItem> mSelectedItems;// 刷新过滤后的的数据
	private LayoutInflater mInflater = null;
	private SimpleDateFormat mDateFormat;
	private final int mChannelId;
	private int mChannelCount;
	private boolean mBusy = false;
	private boolean isInvestigate = false;// 是否为热点调查
	private ImageLoader mImageLoader;
	private View.OnClickListener mOnClickListener;

	private int ScreenWidth;
	private int ItemWidth;
	private LinearLayout.LayoutParams param;

	public LiuyanAdapter(int channelId, int channelCount, Context context,
			View.OnClickListener onClickListener) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mChannelId = channelId;
		this.mChannelCount = channelCount;
		this.mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
		this.mImageLoader = ImageLoader.getInstance();
		this.mOnClickListener = onClickListener;

		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ItemWidth = dm.widthPixels;

		// On a 1080-pixel-wide screen this gives params of 1080 by 540 pixels.
		param = new LinearLayout.LayoutParams(ItemWidth, ItemWidth / 2);
	}

	public int getCount() {
		// Before the first setDate, mItems is null and the list shows no rows.
		return mItems == null ? 0 : mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler viewHodler = null;
		ImageView imgCouncil = null;
		TextView tvTitle = null;
		TextView tvTel = null;
		TextView tvData = null;

		LinearLayout ltCouncil = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gov_liuyan_adapter_council,
					null);

			viewHodler = new ViewHodler();

			imgCouncil = (ImageView) convertView.findViewById(R.id.news_img);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_council_title);
			tvData = (TextView) convertView.findViewById(R.id.tv_council_date);
			tvTel = (TextView) convertView.findViewById(R.id.tv_council_tel);

			ltCouncil = (LinearLayout) convertView.findViewById(R.id.lt_council);

			viewHodler.imgCouncil = imgCouncil;
			viewHodler.tvTitle = tvTitle;
			viewHodler.tvTel = tvTel;
			viewHodler.tvDate = tvData;
			viewHodler.ltCouncil = ltCouncil;

			convertView.setTag(viewHodler);

			// The listener is attached only when a row is inflated; recycled rows keep it.
			ltCouncil.setOnClickListener(mOnClickListener);

		} else {

			viewHodler = (ViewHodler) convertView.getTag();
			imgCouncil = viewHodler.imgCouncil;
			tvTitle = viewHodler.tvTitle;
			tvTel = viewHodler.tvTel;
			tvData = viewHodler.tvDate;
			ltCouncil = viewHodler.ltCouncil;

		}
		
		// Content comes from the displayed list, which setDate and addDate make the same object as
		// mItems.
		NewsItem item = mSelectedItems.get(position);

		String imgUrl = item.imageDownloadUrl;// 图片下载路径
		// This plain tag holds the URL as the item gave it, before any fallback below replaces it.
		imgCouncil.setTag(imgUrl);

		tvTitle.setText(item.title);
		tvTel.setText(item.brief);
		tvData.setText(item.pubDate);

		ltCouncil.setTag(R.id.new_item_link_tag, item.link);
		ltCouncil.setTag(R.id.new_item_obj, item);
		ltCouncil.setTag(R.id.new_item_title_view, tvTitle);

		ltCouncil.setTag(R.id.new_item_title_tag, item.title);

		imgCouncil.setTag(R.id.new_image_link_tag, item.imageLink);

		// A blank URL hides the image. A null URL, or one without "http", is swapped for a fixed
		// default address, so the loader always receives a URL.
		if (imgUrl != null) {
			if ("".equals(imgUrl.trim())) {
				imgCouncil.setVisibility(View.GONE);
			} else {
				imgCouncil.setVisibility(View.VISIBLE);
			}
			if (!imgUrl.contains("http")) {
				imgUrl = "http://images.example/img/13/0927/222123dddd052.jpg";
			}
		} else {
			imgUrl = "http://images.example/img/13/0927/222123dddd052.jpg";
		}

		// The last path segment becomes the file name, e.g. ".../0927/b.jpg" gives "b.jpg".
		String IMGType = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		String newFile;
		// The app cache directory is used only when Methods.chkSDCardState() is false and the name
		// is under 4 characters.
		if (!Methods.chkSDCardState() && IMGType.length() < 4) {
			newFile = context.getCacheDir() + "/" + IMGType;
		} else {
			newFile = Methods.getAutoDirectory(false, true) + IMGType;
		}
		mImageLoader.loadImage(imgUrl, imgCouncil, newFile, item.channelId,
				item._id);

		return convertView;
	}

	public void setDate(ArrayList<NewsItem> list) {
		if (list != null) {
			// The first non-null list is kept as the caller's own object. A null list is ignored.
			if (mItems == null) {// 装入即可
				mItems = list;
			} else {
				// 刷新时，把新的数据插入到列表的上面
				int size = list.size();
				// An empty refresh returns early, before deduplication.
				if (size == 0) {
					return;
				}
				mItems.addAll(0, list);
			}
			
			if(mItems != null) {				
				// Deduplication uses NewsItem equality and keeps the first occurrence, so on
				// refresh the newly prepended copy wins.
				mItems = (ArrayList<NewsItem>) removeDuplicateWithOrder(mItems);
				mSelectedItems = mItems;
			}
		}
	}

	public void removeDate() {
		mItems.clear();
	}

	public void addDate(ArrayList<NewsItem> list) {
		// Does nothing until setDate has stored a list.
		if(mItems != null) {
			mItems.addAll(list);
			mItems = (ArrayList<NewsItem>) removeDuplicateWithOrder(mItems);
			mSelectedItems = mItems;
		}
	}

	/**
	 * 数据大于35条则删除最底下的数据
	 */
	private void cutDate() {
		int size = mItems == null ? 0 : mItems.size();
		if (size > 35) {
			// Removes from the end, e.g. size 40 removes indices 39 down to 35, leaving 35 items.
			for (int i = size; i > 35; i--) {
				mItems.remove(i - 1);
			}
		}
	}

	public ArrayList<NewsItem> getDate() {
		return mItems;
	}

	// 设置图片下载标记
	public void setFlagBusy(boolean flag) {
		mBusy = flag;
	}

	public void destory() {
		mOnClickListener = null;
		mDateFormat = null;
		mImageLoader = null;
		mItems.clear();
		// After this, getCount returns 0.
		mItems = null;
	}

	public void notifyDataSetChanged(ListView listView, boolean cutDate) {
		// 刷新之前停止listview的滑动
		listView.smoothScrollBy(0, 0);
		if (cutDate) {
			cutDate();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 数据超过35条时裁剪数据并刷新
	 * 
	 * @param listView
	 */
	public void notifyDataSetChanged(ListView listView) {
		// With 35 or fewer rows, nothing is trimmed and no refresh happens.
		if (getCount() > 35) {
			listView.smoothScrollBy(0, 0);
			cutDate();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * 移除list集合中重复的元素
	 * 
	 * @param list
	 * @return
	 */
	public static List removeDuplicateWithOrder(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			// Set.add returns false for an element already seen, so only its first occurrence is
			// copied.
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	/**
	 * 展示热点调查列表
	 * 
	 * @param list
	 */
	public void setIsInvestigate(ArrayList<NewsItem> list) {

		isInvestigate = true;

		if (mSelectedItems != null) {
			// Because mItems now points at the displayed list, clearing it empties both, and the
			// loop below refills that single list.
			mItems = mSelectedItems;
			mSelectedItems.clear();
		} else {
			mSelectedItems = new ArrayList<NewsItem>();
		}

		for (int i = 0; i < list.size(); i++) {
			String isTopic = list.get(i).is_topic;
			// 只保留 is_topic 为 1 的条目
			if ("1".equals(isTopic.trim())) {
				mSelectedItems.add(list.get(i));
			}
		}

	}

	/**
	 * 展示所有列表
	 * 
	 * @param list
	 */
	public void setNoInvestigate(ArrayList<NewsItem> list) {
		isInvestigate = false;

		if (mSelectedItems != null) {
			mItems = mSelectedItems;
			mSelectedItems.clear();
		} else {
			mSelectedItems = new ArrayList<NewsItem>();
		}

		// Copies every entry unfiltered into the shared displayed list.
		for (int i = 0; i < list.size(); i++) {
			mSelectedItems.add(list.get(i));
		}
	}

	/**
	 * Caches one row's views so recycled rows skip findViewById.
	 */
	static class ViewHodler {

		private ImageView imgCouncil;
		private TextView tvTitle;
		private TextView tvTel;
		private TextView tvDate;

		private LinearLayout ltCouncil;
	}
}
