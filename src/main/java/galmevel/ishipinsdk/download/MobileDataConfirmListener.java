/*
 * On confirm in the mobile-data warning, clicks the row's download button programmatically, so
 * ItemActionListener runs the same start path a tap would, then closes the dialog. performClick
 * does not go through the touch listener, so the warning is not shown again.
 */
package galmevel.ishipinsdk.download;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 2g/3g网络提示对话框中的确认按钮的listener。</br>
 * 
 */
final class MobileDataConfirmListener implements OnClickListener {

	private final ViewHolder holder;

	MobileDataConfirmListener(MobileDataTouchListener l, ViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 模拟点击开始按钮
		holder.downloadButton.performClick();
		// 关闭对话框
		dialog.dismiss();
	}
}
