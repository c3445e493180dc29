/*
 * Closes the mobile-data warning dialog on cancel, so the download is neither started nor paused.
 */
package galmevel.ishipinsdk.download;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 2g/3g网络提示对话框中的取消按钮的listener。</br>
 * 
 */
final class MobileDataCancelListener implements OnClickListener {

	MobileDataCancelListener(MobileDataTouchListener l) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 关闭对话框
		dialog.dismiss();
	}
}
