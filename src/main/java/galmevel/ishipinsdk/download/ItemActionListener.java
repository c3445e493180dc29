/*
 * Handles clicks on a row's delete and start/pause buttons, telling them apart by comparing the
 * view id with ids resolved by name. Delete opens a ConfirmDialog titled with the entry's name;
 * its confirm button hands the entry and DownloadManager to DeleteItemConfirmListener. Start/pause
 * toggles the download through DownloadManager and at once updates the button image, the label and
 * the entry's status, without waiting for a callback. The clicked entry comes from the ViewHolder
 * stored as the button's tag.
 */
package galmevel.ishipinsdk.download;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.FileDownloader.DownloadStatus;
import galmevel.download.utils.Info;
import galmevel.ishipinsdk.dialog.ConfirmDialog;

/**
 * 下载项的监听器，负责处理删除下载项和开始/暂停下载项事件。</br>
 * 
 */
@SuppressWarnings("rawtypes")
final class ItemActionListener implements OnClickListener {

	/** Adapter实例 */
	private DownloadAdapter adapter;

	/**
	 * 构造器
	 * 
	 * @param adapter
	 *            Adapter实例
	 */
	ItemActionListener(DownloadAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		// Depends on getView having set the holder as the button's tag.
		final ViewHolder holder = (ViewHolder) view.getTag();
		final Info info = holder.info;
		DownloadManager manager = DownloadManager.getInstance(adapter.context);
		int viewId = view.getId();
		if (viewId == adapter.resources.getIdentifier("galmevel_iv_delete_item", "id",
				adapter.packageName)) {
			// ConfirmDialog is given the layout, message id, title id and style, all resolved by
			// name.
			final ConfirmDialog dialog = new ConfirmDialog(adapter.context,
					adapter.resources.getIdentifier("galmevel_alert_dialog", "layout", adapter.packageName),adapter.resources.getIdentifier("message", "id", adapter.packageName),  adapter.resources.getIdentifier(
							"alertTitle", "id", adapter.packageName),adapter.resources.getIdentifier("customDialog", "style", adapter.packageName));
			dialog
					.setTitleText(info.getName())
					.setMessage(adapter.context.getString(adapter.resources.getIdentifier(
							"galmevel_delete_a_item", "string", adapter.packageName)))
					.setCancelableFlag(
							false)
					.setPositiveButton(adapter.resources.getIdentifier("btn_positive", "id",
							adapter.packageName),adapter.context
									.getString(adapter.resources.getIdentifier(
											"galmevel_confirm", "string", adapter.packageName)),
							new DeleteItemConfirmListener(this, manager, info))
					.setNegativeButton(adapter.resources.getIdentifier("btn_negative", "id",
							adapter.packageName),adapter.context
									.getString(adapter.resources.getIdentifier(
											"galmevel_cancel", "string",adapter.packageName)),
											new DeleteCancelListener(this))
					.show();
		} else if (viewId == adapter.resources.getIdentifier("galmevel_iv_download", "id",
				adapter.packageName)) {
			DownloadStatus status = info.getStatus();
			// ERROR, ONHOLD and READY resume; any other status, such as DOWNLOADING, pauses. For
			// example, an ONHOLD entry at 37.5 resumes and shows 37%.
			if (status == DownloadStatus.ERROR || status == DownloadStatus.ONHOLD
					|| status == DownloadStatus.READY) {
				manager.resume(info.getId());
				holder.downloadButton
						.setImageResource(adapter.resources.getIdentifier(
								"galmevel_selector_button_download_stop", "drawable", adapter.packageName));
				// The status is set locally so that the next click toggles back even before a
				// download callback arrives.
				info.setStatus(DownloadStatus.DOWNLOADING);
				holder.progressText.setText(String.valueOf((int) info
						.getProgress())
						+ "%");
			} else {
				manager.pause(info.getId());
				holder.downloadButton
						.setImageResource(adapter.resources.getIdentifier(
								"galmevel_selector_button_download_start", "drawable", adapter.packageName));
				holder.progressText.setText("已暂停");
				info.setStatus(DownloadStatus.ONHOLD);
			}
		}
	}
}
