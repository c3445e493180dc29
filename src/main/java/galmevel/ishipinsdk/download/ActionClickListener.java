/*
 * Handles clicks for the download screen's header. The two tab buttons, the back button and the
 * delete-all button share this one listener, which tells them apart by comparing the clicked
 * view's id with ids looked up by resource name on each click. Tab clicks switch the activity's
 * pager page and recolor both tabs. The delete button checks whether the current page has anything
 * to delete, then either opens a confirm dialog wired to DeleteConfirmListener and CancelListener
 * or shows a toast. All state lives in DownloadActivity's package-private fields, which onCreate
 * must set before any click arrives.
 */
package galmevel.ishipinsdk.download;

import android.view.View;
import android.widget.Toast;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.Info;
import galmevel.ishipinsdk.dialog.ConfirmDialog;

import java.util.Iterator;

final class ActionClickListener implements View.OnClickListener {
	private DownloadActivity activity;

	ActionClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		int id = v.getId();
		if (id == this.activity.resources.getIdentifier("galmevel_btn_downloading",
				"id", this.activity.packageName)) {
			// Page 0 is the in-progress list. The selected color goes to the tab that matches the
			// page, so the tabs agree with the pager; PageChangeListener sets the same colors on a
			// swipe.
			this.activity.viewPager.setCurrentItem(0);
			this.activity.downloadingTab.setTextColor(this.activity.resources.getColor(this.activity.resources.getIdentifier("galmevel_download_text_selected", "color", this.activity.packageName)));
			this.activity.downloadedTab.setTextColor(this.activity.resources.getColor(this.activity.resources.getIdentifier("galmevel_download_text_normal", "color", this.activity.packageName)));
		} else if (id == this.activity.resources.getIdentifier(
				"galmevel_btn_downloaded", "id", this.activity.packageName)) {
			this.activity.viewPager.setCurrentItem(1);
			this.activity.downloadingTab.setTextColor(this.activity.resources.getColor(this.activity.resources.getIdentifier("galmevel_download_text_normal",
					"color", this.activity.packageName)));
			this.activity.downloadedTab.setTextColor(this.activity.resources.getColor(this.activity.resources.getIdentifier("galmevel_download_text_selected", "color", this.activity.packageName)));
		} else if (id == this.activity.resources.getIdentifier(
				"galmevel_button_back", "id", this.activity.packageName)) {
			// Back finishes the activity through its onBackPressed override.
			this.activity.onBackPressed();
		} else if (id == this.activity.resources.getIdentifier(
				"galmevel_button_right", "id", this.activity.packageName)) {
			// A download with progress exactly 100 counts as finished and anything below it as
			// unfinished. For progresses 100 and 40 both flags become true; with no downloads both
			// stay false.
			boolean hasFinished = false;
			boolean noFinished = false;
			DownloadManager mDownloadManager = DownloadManager.getInstance(this.activity);
			for (Iterator iterator = mDownloadManager.getAllDownloads().iterator(); iterator.hasNext();) {
				Info info = (Info) iterator.next();
				if (info.getProgress() == 100F)
					hasFinished = true;

				if (info.getProgress() < 100F)
					noFinished = true;
			}

			boolean isEmpty = mDownloadManager.isEmpty();
			// The page decides which set is deleted: page 0 needs at least one unfinished
			// download, page 1 at least one finished one; otherwise only a toast is shown.
			switch (this.activity.viewPager.getCurrentItem()) {
			case 0:
				String deleteMsg = this.activity.getString(this.activity.resources.getIdentifier(
						"galmevel_delete_all_downloading", "string", this.activity.packageName));
				if (noFinished) {
					// The dialog is not cancelable, so back does not close it and one of its two
					// buttons must be pressed. The positive listener decides what to delete from
					// the page that is current when it is pressed.
					new ConfirmDialog(this.activity, 
									  this.activity.resources.getIdentifier("galmevel_alert_dialog",
											"layout", this.activity.packageName),
											  this.activity.resources.getIdentifier("message", "id", this.activity.packageName),
											  this.activity.resources.getIdentifier("alertTitle", "id", this.activity.packageName),
											  this.activity.resources.getIdentifier("customDialog", "style", this.activity.packageName))
					.setTitleText(
							this.activity.getString(this.activity.resources.getIdentifier(
									"galmevel_downloading_alert", "string", this.activity.packageName)))
					.setMessage(deleteMsg)
					.setCancelableFlag(false)
					.setPositiveButton(
									this.activity.resources.getIdentifier("btn_positive", "id", this.activity.packageName), 
									this.activity.getString(this.activity.resources.getIdentifier("galmevel_confirm", "string", this.activity.packageName)),
									new DeleteConfirmListener(this.activity))
					.setNegativeButton(
							this.activity.resources.getIdentifier("btn_negative", "id", this.activity.packageName),
							this.activity.getString(this.activity.resources.getIdentifier("galmevel_cancel", "string", this.activity.packageName)),
							new CancelListener(this.activity)).show();
				} else {
					Toast.makeText(
							this.activity,
							this.activity.getString(this.activity.resources.getIdentifier(
									"galmevel_downloaded_none_delete", "string", this.activity.packageName)), Toast.LENGTH_LONG).show();
				}
				break;
			// Same dialog with the finished-downloads message; the title string is the same one
			// used on page 0.
			case 1:
				String deleteDownloadedMsg = this.activity.getString(this.activity.resources.getIdentifier(
						"galmevel_delete_all_downloaded", "string", this.activity.packageName));
				if (hasFinished)
					new ConfirmDialog(this.activity,
									  this.activity.resources.getIdentifier("galmevel_alert_dialog",
											"layout", this.activity.packageName),
											  this.activity.resources.getIdentifier("message", "id", this.activity.packageName),
											  this.activity.resources.getIdentifier("alertTitle", "id", this.activity.packageName),
											  this.activity.resources.getIdentifier("customDialog", "style", this.activity.packageName))
						.setTitleText(this.activity.getString(this.activity.resources.getIdentifier(
											"galmevel_downloading_alert", "string", this.activity.packageName)))
						.setMessage(deleteDownloadedMsg).setCancelableFlag(false)
						.setPositiveButton(this.activity.resources.getIdentifier("btn_positive", "id", this.activity.packageName),
										   this.activity.getString(this.activity.resources.getIdentifier("galmevel_confirm", "string", this.activity.packageName)),
										   new DeleteConfirmListener(this.activity))
						.setNegativeButton(this.activity.resources.getIdentifier("btn_negative", "id", this.activity.packageName),
										   this.activity.getString(this.activity.resources.getIdentifier("galmevel_cancel", "string", this.activity.packageName)),
										   new CancelListener(this.activity)).show();
				else
					Toast.makeText(this.activity, this.activity.getString(
							this.activity.resources.getIdentifier("galmevel_downloaded_none_delete", "string", this.activity.packageName)), Toast.LENGTH_LONG).show();
				break;
			}

		}
	}
}
