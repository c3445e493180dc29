/*
 * Handles the confirming button of a delete dialog: it closes the dialog, then tells the download
 * manager to delete the item whose id was captured when the listener was built. The button index
 * is ignored.
 */
package galmevel.ishipinsdk.download;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.Info;

/**
 * 删除确认中的“确认”按钮的监听器，实现删除项的功能。</br>
 * 
 */
final class DeleteItemConfirmListener implements OnClickListener {

	private final DownloadManager manager;
	private final Info info;

	/**
	 * 构造器
	 * 
	 * @param manager
	 *            下载管理器实例
	 * @param info
	 *            要删除的下载项
	 */
	DeleteItemConfirmListener(ItemActionListener l, DownloadManager manager,
			Info info) {
		// The ItemActionListener argument is not stored; only the manager and the item are kept.
		this.manager = manager;
		this.info = info;
	}

	/**
	 * The dialog is dismissed before the delete call, so it closes even if deleting throws.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 关闭对话框
		dialog.dismiss();
		// Deletion uses the id of the Info captured when the dialog was built.
		manager.delete(info.getId());
	}

}
