/*
 * Holds one grid cell's title, image and id views so they are looked up once.
 */
package com.zaltevel.PocketQin.gov.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * gridView 优化的 viewHolder
 */
public class GridItemViewHolder {
	public  TextView title;
	public  ImageView image;
	public TextView leaderid;
}
