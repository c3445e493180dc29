/*
 * Key listener for the portal WebView that turns a Back press into in-page history navigation
 * while the WebView has history, and otherwise lets Back pass on to the host activity.
 */
package galmevel.ishipinsdk.fragments;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {

  private IShiPinFragment fragment;

  BackKeyListener(IShiPinFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only the key-down event is acted on, and it is consumed only when there is a page to go back
    // to.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if ((keyCode == KeyEvent.KEYCODE_BACK) && fragment.webView.canGoBack()) {
        fragment.webView.goBack(); // 返回前一个页面
        return true;
      }
    }
    return false;
  }
}
