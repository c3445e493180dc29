/*
 * Turns a view click into a DialogInterface click, calling the wrapped listener with the owning
 * ConfirmDialog and BUTTON_NEGATIVE; it does not dismiss the dialog itself.
 */
package galmevel.ishipinsdk.dialog;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements View.OnClickListener {
	private final DialogInterface.OnClickListener listener;
	private ConfirmDialog dialog;

	NegativeButtonListener(ConfirmDialog dialog,
			DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	public final void onClick(View v) {
		this.listener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
