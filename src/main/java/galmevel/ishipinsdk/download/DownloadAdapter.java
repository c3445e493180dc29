/*
 * Base list adapter for download rows. It reads entries from the inherited items list, inflates
 * one row layout, looks up the row's views by resource name at run time, and caches them in a
 * ViewHolder stored as the row's tag. Subclasses call this getView first and then fill in the
 * cached views for their own list. Both row buttons get listeners that read the holder back from
 * the button's tag to learn which entry was clicked.
 */
package galmevel.ishipinsdk.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import galmevel.download.utils.Info;

@SuppressWarnings("rawtypes")
public abstract class DownloadAdapter extends DownloadInfoAdapter {

	public DownloadAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * 获取指定位置的Info项目对象。
	 * 
	 * @param position
	 *            指定的位置
	 * @return Info对象
	 */
	private Info getInfo(int position) {
		return (Info) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is only the position, so ids shift when entries are removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up and listeners attached only when a fresh row is inflated; a recycled
		// row reuses the holder kept in its tag.
		if (convertView == null) {
			int imgViewId = 0;
			LayoutInflater inflater = LayoutInflater.from(context);
			// Ids are resolved by name against packageName; if a name is missing in that package,
			// getIdentifier returns 0.
			convertView = inflater.inflate(resources.getIdentifier(
					"galmevel_fragment_download_item", "layout", packageName),
					parent, false);
			holder = new ViewHolder(this);
			imgViewId = resources.getIdentifier("galmevel_tv_title_downloading",
					"id", packageName);
			holder.downloadingTitle = ((TextView) convertView
					.findViewById(imgViewId));
			imgViewId = resources.getIdentifier("galmevel_tv_progress", "id",
					packageName);
			holder.progressText = ((TextView) convertView
					.findViewById(imgViewId));

			imgViewId = resources.getIdentifier("galmevel_pb", "id", packageName);
			holder.progressBar = ((ProgressBar) convertView
					.findViewById(imgViewId));

			imgViewId = resources.getIdentifier("galmevel_tv_title_finished",
					"id", packageName);
			holder.finishedTitle = ((TextView) convertView
					.findViewById(imgViewId));

			// 删除按钮
			imgViewId = resources.getIdentifier("galmevel_iv_delete_item", "id",
					packageName);
			holder.deleteButton = ((ImageView) convertView
					.findViewById(imgViewId));
			// Each row gets its own listener, which finds the entry through the view's tag rather
			// than a stored position.
			holder.deleteButton.setOnClickListener(new ItemActionListener(this));

			// 下载按钮
			imgViewId = resources.getIdentifier("galmevel_iv_download", "id",
					packageName);
			holder.downloadButton = ((ImageView) convertView
					.findViewById(imgViewId));
			holder.downloadButton
					.setOnClickListener(new ItemActionListener(this));

			// 图标
			imgViewId = resources.getIdentifier("galmevel_iv_icon", "id",
					packageName);
			holder.icon = ((ImageView) convertView.findViewById(imgViewId));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every call so that a recycled row points at the entry now at this position.
		holder.info = getInfo(position);

		// Button tags are set after holder.info is updated, so a click handler sees the current
		// entry.
		holder.deleteButton.setTag(holder);
		holder.downloadButton.setTag(holder);
		return convertView;
	}
}
