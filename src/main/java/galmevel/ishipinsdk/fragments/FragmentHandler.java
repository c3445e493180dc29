/*
 * Main-thread handler that changes the fragment's state by message code: 111 hides the progress
 * bar, 110 loads the URL carried in the message into the WebView and shows it, and 112 shows the
 * connection-failure toast together with the reload button. All three write the fragment's
 * package-private fields directly.
 */
package galmevel.ishipinsdk.fragments;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

final class FragmentHandler extends Handler {

  private IShiPinFragment fragment;

  FragmentHandler(IShiPinFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 111) {
      fragment.progressBar.setVisibility(View.GONE);
    }
    if (msg.what == 110 && msg.obj != null && fragment.webView != null) {
      fragment.currentUrl = (String) msg.obj;
      // Makes the next onPageFinished clear the WebView history, so Back cannot return to pages
      // shown before this URL.
      fragment.historyPending = true;
      // Resets both counters so that reloadPage's increments start again from zero.
      fragment.requestCount = 0;
      fragment.errorCount = 0;
      fragment.webView.loadUrl((String) msg.obj);
      if (fragment.progressBar != null && fragment.progressBar.isShown()) {
        fragment.progressBar.setVisibility(View.GONE);
      }
      if (fragment.hintView != null) {
        fragment.hintView.setVisibility(View.GONE);
      }
      if (fragment.webView != null) {
        fragment.webView.setVisibility(View.VISIBLE);
      }
    }
    // after onDestroy the fragment has no resources, and no screen to tell
    if (msg.what == 112 && fragment.resources != null) {
      Log.e(IShiPinFragment.TAG, "--JsonHandler--handleMessage--ERROR_WHAT--requestErrorLimit " + fragment.errorCount);
      fragment.requestCount = 0;
      fragment.errorCount = 0;
      // getIdentifier returns a resource id, so the int overload of makeText looks the string up.
      Toast.makeText(
          fragment.getActivity(),
          fragment.resources.getIdentifier("galmevel_bad_connect", "string",
              fragment.getActivity().getPackageName()), Toast.LENGTH_SHORT).show();
      if (fragment.progressBar != null) {
        fragment.progressBar.setVisibility(View.GONE);
      }
      if (fragment.hintView != null) {
        fragment.hintView.setVisibility(View.VISIBLE);
      }
      if (fragment.reloadView != null) {
        fragment.reloadView.setVisibility(View.VISIBLE);
      }
      if (fragment.webView != null) {
        fragment.webView.setVisibility(View.GONE);
      }
    }
  }
}
