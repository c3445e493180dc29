/*
 * Video player fragment that runs a DialogShowRunnable eight seconds after its view is created. It
 * also builds a dialog that asks whether to keep waiting, with buttons to look at something else
 * or to continue. Reaching the PLAYING state dismisses that dialog and cancels the pending
 * runnable. onDestroy does the same, so nothing runs after the fragment is gone.
 */
package galmevel.ishipinsdk.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import galmevel.ishipinsdk.dialog.ConfirmDialog;
import galmevel.mplayer.controller.VideoPlayerFragment;
import galmevel.mplayer.player.PlayerState;

public class SDKPlayerFragment extends VideoPlayerFragment {

  /**
   * Created in onViewCreated and posted with an 8000 ms delay; the PLAYING state and onDestroy
   * remove it from uiHandler.
   */
  private DialogShowRunnable hideRunnable;
  private Handler uiHandler = new Handler();
  ConfirmDialog alertDialog;
  
  @Override
  public final boolean onState(PlayerState state) {
    switch (state) {
      case PLAYING:
        if (alertDialog != null && alertDialog.isShowing()) {
          alertDialog.dismiss();
        }
        uiHandler.removeCallbacks(hideRunnable);
        break;
      default:
        break;
    }
    return super.onState(state);
  }

  @Override
  public void onDestroy() {
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    uiHandler.removeCallbacks(hideRunnable);
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    hideRunnable = new DialogShowRunnable(this);
    // activity, resources and packageName come from VideoPlayerFragment; the layout, view ids and
    // style are found by name in the host package.
    alertDialog = new ConfirmDialog(activity, resources.getIdentifier("galmevel_alert_dialog_for_player",
        "layout", packageName), resources.getIdentifier("message", "id", packageName),
        resources.getIdentifier("alertTitle", "id", packageName), resources.getIdentifier(
            "customDialog", "style", packageName)).setTitleText("温馨提示")
        .setMessage("网速不给力，是否继续等待?").setCancelableFlag(true).setPositiveButton(resources.getIdentifier(
            "btn_positive", "id", packageName), "看看别的", new ExitDialogClickListener(this))
        .setNegativeButton(resources.getIdentifier("btn_negative", "id", packageName),
            "继续等待", new DismissDialogClickListener(this));
    uiHandler.postDelayed(hideRunnable, 8000);
  }
}
