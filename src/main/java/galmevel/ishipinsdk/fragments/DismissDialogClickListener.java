/*
 * Dialog click handler that dismisses the dialog for whichever button was pressed and does nothing
 * else.
 */
package galmevel.ishipinsdk.fragments;

import android.content.DialogInterface;

final class DismissDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	DismissDialogClickListener(SDKPlayerFragment fragment) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
