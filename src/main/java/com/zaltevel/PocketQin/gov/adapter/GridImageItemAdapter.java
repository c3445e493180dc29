/*
 * Builds grid cells from parallel arrays of titles, image URLs and leader ids. getView inflates a
 * cell only when no recycled view is offered, and keeps its child views in a GridItemViewHolder
 * stored as the view's tag. It then rebinds the text, padding and image on every call.
 */
package com.zaltevel.PocketQin.gov.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.news.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridImageItemAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Activity acitvity;
	private ImageLoader mImageLoader;
	private List<GridImageItem> gridItemList;
	private Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	

	/**
	 * One item per imageUrls entry; titles or leaderids shorter than imageUrls make the loop throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public GridImageItemAdapter(String[] titles,String[] imageUrls, String[] leaderids,Context context) {
		this.context=context;
		mImageLoader = ImageLoader.getInstance();
		asyncBitmapLoader=new AsyncBitmapLoader();
		gridItemList= new ArrayList<GridImageItem>();
		inflater= LayoutInflater.from(context);
		for (int i = 0; i < imageUrls.length; i++){

			GridImageItem picture = new GridImageItem(titles[i],imageUrls[i], leaderids[i]) ;

			gridItemList.add(picture);
		}
	}
	
	@Override
	public int getCount() {
		// Returns 0 instead of failing when the list is null.
		return gridItemList != null ? gridItemList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return gridItemList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemViewHolder viewHolder = null;
		 // A null convertView means there is no cell to recycle, so the layout is inflated and its
		 // three views are found once and stored in the tag. Recycled cells take them from the
		 // tag.
		 if (convertView == null) {
			convertView= inflater.inflate(R.layout.grid_image_item, null);
			viewHolder=new GridItemViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.ItemText);
	        viewHolder.image = (ImageView) convertView.findViewById(R.id.ItemImage);
	        viewHolder.leaderid= (TextView)convertView.findViewById(R.id.ItemId);
	        convertView.setTag(viewHolder);
	        
		}else{
			viewHolder = (GridItemViewHolder) convertView.getTag();;
		}
		 // Every field is rebound on each call, because a recycled cell still holds the previous
		 // position's title, image and id.
		 viewHolder.title.setText(gridItemList.get(position).getTitle());
	     viewHolder.title.setPadding(8, 0, 8, 20);
	     viewHolder.image.setPadding(8, 20, 8, 0);
	     String imageURL = gridItemList.get(position).getImageUrl();
	     // The callback sets whatever bitmap the loader passes it on the given ImageView. The
	     // return value covers a bitmap available at once.
	     Bitmap bitmap = asyncBitmapLoader.loadBitmap(viewHolder.image, imageURL,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});	
	     // A null result shows the default drawable rather than the recycled cell's old picture.
	     if (bitmap != null) {
	    	 
             viewHolder.image.setImageBitmap(bitmap);
          } else {
        	  	 viewHolder.image.setImageResource(R.drawable.ohainan_default_img_small);
          }

	     // Appending an empty string makes the value a String, so the CharSequence form of setText
	     // is used.
	     viewHolder.leaderid.setText(gridItemList.get(position).getLeaderId()+"");
		return convertView;
	}

}
