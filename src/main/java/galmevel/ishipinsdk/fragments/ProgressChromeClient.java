/*
 * Chrome client that shows the fragment's loading hint on every progress update and hides it once
 * the page reports 100.
 */
package galmevel.ishipinsdk.fragments;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

  private IShiPinFragment fragment;

  ProgressChromeClient(IShiPinFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    fragment.hintView.setVisibility(View.VISIBLE);
    if (newProgress == 100) {
      fragment.hintView.setVisibility(View.GONE);
    }
  }
}
