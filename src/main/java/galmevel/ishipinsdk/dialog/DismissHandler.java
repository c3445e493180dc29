/*
 * Handler that dismisses the dialog it was given when it receives a message whose what is 1; any
 * other message is ignored.
 */
package galmevel.ishipinsdk.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
	private Dialog dialog;

	public DismissHandler(Dialog mDialog) {
		this.dialog = mDialog;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if ((msg.what == 1) && (this.dialog != null))
			this.dialog.dismiss();
	}
}
