/*
 * Closes the confirm dialog and does nothing else; the activity passed to the constructor is not
 * kept.
 */
package galmevel.ishipinsdk.download;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	CancelListener(DownloadActivity activity) {
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
