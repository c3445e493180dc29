/*
 * Adapter for the in-progress list. After the base class builds or recycles a row, it sets the
 * title, either the paused label or a whole-number percentage, the matching start or stop image,
 * the progress bar, and the icon, which ImageLoader loads with a fixed placeholder. bindItemView
 * applies the same status split to an on-screen row when a single entry changes. Each bind
 * attaches a MobileDataTouchListener to the download button so that a tap on mobile data can be
 * confirmed first.
 */
package galmevel.ishipinsdk.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;

import galmevel.download.utils.Info;

/**
 * 下载中列表的adapter。</br>
 * 
 */
@SuppressWarnings("rawtypes")
final class DownloadingAdapter extends DownloadAdapter { 
	public DownloadingAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	@Override
	protected final void bindItemView(int position, View currentView, Info info) {
		// Nothing happens when the row is not on screen or has no holder.
		if (currentView != null) {
			ViewHolder holder = (ViewHolder) currentView.getTag();
			if (holder != null) {
				// ONHOLD and ERROR show the paused label; any other status, READY included, shows
				// the percentage here.
				switch (info.getStatus()) {
				case ONHOLD:// 已暂停
				case ERROR:
					holder.progressText.setText("已暂停");
					holder.downloadButton
							.setImageResource(resources.getIdentifier(
									"galmevel_selector_button_download_start", "drawable", packageName));
					break;
				default:
					// 显示进度百分比
					holder.progressBar.setProgress((int) info.getProgress());
					holder.progressText.setText(String.valueOf((int) info.getProgress())
							+ "%");
					holder.downloadButton
							.setImageResource(resources.getIdentifier(
									"galmevel_selector_button_download_stop", "drawable", packageName));
					break;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			Info info = (Info) items.get(position);
			holder.downloadingTitle.setText(info.getName());
			// 显示百分比
			switch (info.getStatus()) {
			// READY, ONHOLD and ERROR fall through to one branch, so a download that has not
			// started shows the paused label and the start image.
			case READY:
				// 未开始下载
			case ONHOLD:
				// 已暂停
			case ERROR:
				// 下载错误
				holder.progressText.setText("已暂停");
				holder.downloadButton.setImageResource(resources.getIdentifier(
								"galmevel_selector_button_download_start", "drawable", packageName));
				break;
			default:
				// 显示进度百分比
				holder.progressText.setText(String.valueOf((int) info
						.getProgress()) + "%");
				holder.downloadButton.setImageResource(resources.getIdentifier(
								"galmevel_selector_button_download_stop", "drawable", packageName));
				break;
			}
			// The bar is set for every status, so a paused row keeps its last progress.
			holder.progressBar.setProgress((int) info.getProgress());

			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener( 
					holder.icon, resources.getIdentifier(
							"galmevel_vod", "drawable", packageName),
					resources.getIdentifier(
							"galmevel_vod", "drawable", packageName));

			// A null image URL becomes an empty string before the request; the default image and
			// the error image are the same drawable.
			String imageUrl = info.getImageUrl() != null ? info
					.getImageUrl() : "";
					imageLoader.get(imageUrl, imageListener);

			// The row layout is shared with the finished list, so that list's title is hidden
			// here.
			holder.finishedTitle.setVisibility(View.GONE);

			// 当下载按钮被按下后的处理方法
			holder.downloadButton
					.setOnTouchListener(new MobileDataTouchListener(this, info, holder));
		}
		return view;
	}
}
