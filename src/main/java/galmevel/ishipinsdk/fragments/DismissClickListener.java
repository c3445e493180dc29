/*
 * Dialog button handler that only dismisses its dialog; it serves as the cancel button of the
 * video download confirmation.
 */
package galmevel.ishipinsdk.fragments;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

  DismissClickListener(PlayerWebViewClient webViewClient) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
