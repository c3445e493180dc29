/*
 * Closes the delete confirmation dialog when its cancel button is pressed and does nothing else.
 */
package galmevel.ishipinsdk.download;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 删除确认中的“取消”按钮的监听器。</br>
 * 
 */
final class DeleteCancelListener implements OnClickListener {

	DeleteCancelListener(ItemActionListener l) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 关闭对话框
		dialog.dismiss();
	}
}
