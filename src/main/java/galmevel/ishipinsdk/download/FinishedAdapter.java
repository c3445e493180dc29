/*
 * Adapter for the completed list. It reuses the shared row layout but hides the progress bar,
 * percentage, in-progress title and download button. It shows the finished title with the entry's
 * name and loads the icon with a placeholder. bindItemView only appends entries.
 */
package galmevel.ishipinsdk.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;

import galmevel.download.utils.Info;

/**
 * 已完成下载列表的adapter。</br>
 * 
 */
@SuppressWarnings("rawtypes")
final class FinishedAdapter extends DownloadAdapter {

	public FinishedAdapter(Context context,ListView listView) {
		super(context, listView);
	}

	@Override
	protected final void bindItemView(int position, View view, Info info) {
		// A negative position marks an entry not yet listed; contains keeps it from being added
		// twice, and any other position is ignored.
		if (position < 0) {
			if (!items.contains(info)) {
				items.add(info);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();

		Info info = holder.info;

		if (holder != null) {
			// Visibility is set on every bind because recycled rows may come from the same layout
			// in any state.
			holder.finishedTitle.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.downloadingTitle.setVisibility(View.GONE);

			holder.downloadButton.setVisibility(View.GONE);
		}

		// A null image URL is requested as an empty string, with the same drawable used as the
		// default and error image.
		String imageUrl = info.getImageUrl() != null ? info.getImageUrl() : "";

		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.icon,
				resources.getIdentifier("galmevel_vod", "drawable",
						packageName), resources.getIdentifier("galmevel_vod",
								"drawable", packageName));
		imageLoader.get(imageUrl, imageListener);

		holder.finishedTitle.setText(info.getName());
		return view;
	}

}
