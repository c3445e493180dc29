/*
 * Reacts to connectivity broadcasts for the fragment, which registers it in onAttach and
 * unregisters it in onDestroy. A new mobile connection or a new Wi-Fi network restarts the page
 * requests through reloadPage. A mobile connection also pauses every download, and losing the
 * connection pauses downloads and shows the reload screen. The last network type and Wi-Fi SSID
 * are kept on the fragment to tell a real change from a repeated broadcast.
 */
package galmevel.ishipinsdk.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Toast;

import galmevel.download.utils.DownloadManager;

final class NetworkChangeReceiver extends BroadcastReceiver {

  private IShiPinFragment fragment;

  NetworkChangeReceiver(IShiPinFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      // System services are fetched on the first broadcast and then reused.
      if (fragment.connectivityManager == null) {
        fragment.connectivityManager =
            (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
      }
      if (fragment.wifiManager == null) {
        fragment.wifiManager =
            (WifiManager) fragment.getActivity().getSystemService(Context.WIFI_SERVICE);
      }

      fragment.networkInfo = fragment.connectivityManager.getActiveNetworkInfo();

      DownloadManager downloadManager = DownloadManager.getInstance(fragment.getActivity());
      if (fragment.networkInfo != null && fragment.networkInfo.isConnected()) {
        String currentNetworkType = fragment.networkInfo.getTypeName();

        if (fragment.networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
          // lastNetworkType starts empty, so the first mobile connection always counts as a
          // change.
          if (!fragment.lastNetworkType.equals(currentNetworkType)) {
            fragment.reloadPage();
            // reloadPage has already added 2 here, so a count of 2 before this broadcast reaches 4
            // and both counters are reset.
            if (fragment.errorCount == 4) {
              fragment.requestCount = 0;
              fragment.errorCount = 0;
            }
            Toast.makeText(
                fragment.getActivity(),
                fragment.resources.getIdentifier("galmevel_stop_alldownloading", "string",
                    fragment.getActivity().getPackageName()), Toast.LENGTH_SHORT).show();
            downloadManager.pauseAll();
            fragment.lastNetworkType = currentNetworkType;
          }
        } else if (fragment.networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          WifiInfo wifi = null;
          if (fragment.wifiManager != null) {
            wifi = fragment.wifiManager.getConnectionInfo();
          }
          String ssid = wifi.getSSID();
          // Both the type and the SSID must differ. Moving between two Wi-Fi networks keeps the
          // type name, so nothing reloads unless a disconnect has cleared lastNetworkType first.
          if (!fragment.lastNetworkType.equals(currentNetworkType)
              && !ssid.equals(fragment.lastWifiSsid)) {
            // Unlike the mobile branch, the count is checked here before reloadPage adds 2.
            if (fragment.errorCount == 4) {
              fragment.requestCount = 0;
              fragment.errorCount = 0;
            }
            fragment.reloadPage();
            fragment.lastWifiSsid = ssid;
            fragment.lastNetworkType = currentNetworkType;
          }
        }
      } else {
        // Clearing the remembered network makes the next connection, of either type, reload the
        // page.
        fragment.lastNetworkType = "";
        fragment.lastWifiSsid = "";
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
        fragment.requestCount = 0;
        fragment.errorCount = 0;
        downloadManager.pauseAll();
      }
    }
  }
}
