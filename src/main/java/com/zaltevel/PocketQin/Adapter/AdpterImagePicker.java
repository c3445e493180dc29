/*
 * Shows a grid of thumbnails for local image paths held in the caller's list. The adapter keeps a
 * reference to that list rather than a copy. An entry equal to ADD_ICON draws the camera drawable
 * instead of a file. Each thumbnail is decoded twice: once for its bounds only, then downsampled.
 */
package com.zaltevel.PocketQin.Adapter;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltevel.PocketQin.R;

/**
 * 图片路径的缩略图网格；"ADD_ICON" 一项显示添加图标
 */
public class AdpterImagePicker extends BaseAdapter {
	/**
	 * Target longest side in pixels. The sample size is the image's longer side divided by this,
	 * rounded down.
	 */
	private static final int THUMB_SIDE = 240;

	private LayoutInflater inflater;
	private ArrayList<String> list;

	public AdpterImagePicker(Context context, ArrayList<String> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		String path = list.get(position);
		if ("ADD_ICON".equals(path)) {
			image.setImageResource(R.drawable.ic_camera_jfrx);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// For example, a 4000x3000 photo gives 4000/240 = 16. A 200x150 image gives 0, which
			// is raised to 1, so it decodes at full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIDE);
			options.inJustDecodeBounds = false;
			image.setImageBitmap(BitmapFactory.decodeFile(path, options));
		}
		return convertView;
	}

	/** 清除全部图片 */
	public void remove() {
		// Clears the shared list, so the caller's list is emptied too. The grid changes only after
		// notifyDataSetChanged.
		list.clear();
	}
}
