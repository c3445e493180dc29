/*
 * Object that the fragment registers with its WebView under the JavaScript name android.
 */
package galmevel.ishipinsdk.fragments;

final class JsBridge {

  JsBridge(IShiPinFragment fragment) {
  }
}
