/*
 * Dialog click handler that first dismisses the dialog and then finishes the fragment's activity,
 * so any button press closes the whole screen.
 */
package galmevel.ishipinsdk.fragments;

import android.content.DialogInterface;

final class ExitDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	private SDKPlayerFragment fragment;

	ExitDialogClickListener(SDKPlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.activity.finish();
	}
}
