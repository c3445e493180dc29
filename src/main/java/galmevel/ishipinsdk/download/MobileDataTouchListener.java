/*
 * Puts a confirmation step in front of starting a download on a mobile network. On the first touch
 * of the download button, it checks the entry's status and the active network. If the entry is not
 * downloading and the network is mobile, it shows a ConfirmDialog and consumes the touch so the
 * button's click does not fire. Confirming replays the click through MobileDataConfirmListener,
 * and cancelling only closes the dialog. Otherwise the touch passes through to ItemActionListener.
 */
package galmevel.ishipinsdk.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import galmevel.download.utils.FileDownloader;
import galmevel.download.utils.Info;
import galmevel.ishipinsdk.dialog.ConfirmDialog;

/**
 * 2g/3g网络提示对话框关于开始和暂停点击的listener。</br>
 * 
 */
final class MobileDataTouchListener implements OnTouchListener {

	private final Info info;
	private final ViewHolder holder;
	private DownloadingAdapter adapter;

	MobileDataTouchListener(DownloadingAdapter adapter, Info info,
			ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// False leaves the event to normal click handling; it becomes true only once the dialog is
		// shown.
		boolean stopped = false;
		switch (event.getAction()) {
		// Only ACTION_DOWN is checked; consuming it stops the whole press, so no click follows.
		case MotionEvent.ACTION_DOWN:
			// 正在下载时不弹出模式对话框
			if (!info.getStatus().equals(FileDownloader.DownloadStatus.DOWNLOADING)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) adapter.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				// 如果当前网络可用，并且是2g或3g，则提示用户
				if (networkInfo != null
						&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					final ConfirmDialog confirmDialog = new ConfirmDialog(
							adapter.context,
							adapter.resources.getIdentifier(
									"galmevel_alert_dialog", "layout", adapter.packageName),adapter.resources.getIdentifier("message", "id", adapter.packageName), adapter.resources.getIdentifier(
											"alertTitle", "id", adapter.packageName), adapter.resources.getIdentifier(
													"customDialog", "style", adapter.packageName)); 
					confirmDialog
							.setTitleText("温馨提示")
							.setMessage("当前为数据网络,是否继续下载？")
							.setCancelableFlag(true)
							.setPositiveButton(
									adapter.resources
											.getIdentifier("btn_positive", "id", adapter.packageName),adapter.context
											.getString(adapter.resources.getIdentifier(
															"galmevel_confirm",
															"string", adapter.packageName)),
									new MobileDataConfirmListener(this,
											holder))
							.setNegativeButton(
									adapter.resources
											.getIdentifier("btn_negative", "id", adapter.packageName),adapter.context
											.getString(adapter.resources.getIdentifier(
															"galmevel_cancel",
															"string", adapter.packageName)),
									new MobileDataCancelListener(this))
							.show();
					stopped = true;
				}
			}
			break;
		default:
			break;
		}
		return stopped;
	}
}
