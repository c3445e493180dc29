/*
 * Fragment that shows the portal in a WebView and switches between a loading hint, a reload button
 * and the page. Request threads started by reloadPage post the page URL to uiHandler, and its
 * FragmentHandler loads it; PlayerWebViewClient, ProgressChromeClient, BackKeyListener and
 * NetworkChangeReceiver all read and write this fragment's package-private fields directly.
 * Layouts, views and strings are looked up by name through Resources.getIdentifier in the host
 * app's package. onAttach sets resources and packageName, so it must run before the other
 * callbacks use them.
 */
package galmevel.ishipinsdk.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import galmevel.analytics.v3.AnalyticsTracker;
import galmevel.download.utils.DownloadManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class IShiPinFragment extends Fragment implements View.OnClickListener {

  public static final String BUNDLE_LIVE = "live";
  public static final String BUNDLE_KEY = "bundle_key";
  static final String TAG = IShiPinFragment.class.getSimpleName();
  // The portal's own pages: only these are loaded, as they get the bridge and the link handler.
  static final String PORTAL_HOST = "video-app.example";
  private BroadcastReceiver networkReceiver;
  Resources resources;
  View hintView, reloadView;
  ProgressBar progressBar;
  String packageName;
  NetworkInfo networkInfo;
  WifiManager wifiManager;
  ConnectivityManager connectivityManager;
  WebView webView;
  String bundleArgument, currentUrl;
  /**
   * FragmentHandler and NetworkChangeReceiver reset both counters to 0; reloadPage raises
   * errorCount by 2, and NetworkChangeReceiver resets both once errorCount reaches 4.
   */
  int requestCount = 0, errorCount = 0;
  /**
   * pageLoading is true from onPageStarted until onPageFinished or an error; historyPending asks
   * the next finished page to clear the WebView history.
   */
  boolean pageLoading = false, historyPending = false, pageLoaded;
  Handler uiHandler = new FragmentHandler(this);
  /**
   * Both start true, and PlayerWebViewClient sets them true again whenever a page load fails.
   */
  AtomicBoolean pendingReconnect = new AtomicBoolean(true), pendingLoad = new AtomicBoolean(true);
  /**
   * These stay empty until NetworkChangeReceiver records a connection, so the first connection
   * always counts as a network change.
   */
  String lastNetworkType = "", lastWifiSsid = "";

  // Shows the loading hint and hides the web page.
  final void showLoadingState() {
    if (progressBar != null && !progressBar.isShown()) {
      progressBar.setVisibility(View.VISIBLE);
    }
    if (hintView != null) {
      hintView.setVisibility(View.VISIBLE);
    }
    if (webView != null) {
      webView.setVisibility(View.GONE);
    }
  }

  // True for an http(s) page of the portal's host.
  static boolean isPortalPage(String url) {
    // A missing scheme or host, as in a relative link, gives false.
    Uri uri = Uri.parse(url);
    return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
        && PORTAL_HOST.equals(uri.getHost());
  }

  // Called by the request threads once they have handed the page link to the UI handler.
  final void reportLoadInfo(boolean loaded) {
    pageLoaded = loaded;
  }

  // Hides the reload button and starts both request threads again.
  final void reloadPage() {
    // pageLoaded stays false until a request thread calls reportLoadInfo again; errorCount grows
    // by 2 on each call, so two calls after a reset take it to 4.
    pageLoaded = false;
    errorCount += 2;
    if (reloadView != null && reloadView.getVisibility() == View.VISIBLE) {
      reloadView.setVisibility(View.INVISIBLE);
    }
    // Each call starts two new threads, which is why onClick only calls it when no page is loading
    // and the progress bar is hidden.
    new HomeInitThread(this).start();
    new LiveInitThread(this).start();
  }

  @Override
  public void onAttach(Activity activity) {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    networkReceiver = new NetworkChangeReceiver(this);
    // The receiver is registered here and unregistered in onDestroy, so connectivity changes are
    // handled from attach until destroy.
    activity.registerReceiver(networkReceiver, intentFilter);
    resources = activity.getResources();
    packageName = activity.getPackageName();
    super.onAttach(activity);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == resources.getIdentifier("galmevel_reload_img", "id",
        getActivity().getPackageName())) {
      // Taps are ignored while a load is in progress, so repeated taps do not start more request
      // threads.
      if (!progressBar.isShown() && !pageLoading) {
        showLoadingState();
        reloadView.setVisibility(View.INVISIBLE);
        reloadPage();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsTracker.sendAppStart(getActivity());
    DownloadManager downloadManager = DownloadManager.getInstance(getActivity());
    downloadManager.addGlobalListener(new DownloadToastListener(this));
    downloadManager.readDownloadInfo();
    if (getArguments().containsKey(BUNDLE_KEY)) bundleArgument = getArguments().getString(BUNDLE_KEY);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        resources.getIdentifier("galmevel_fragment_ap", "layout", getActivity().getPackageName()),
        container, false);
    hintView =
        view.findViewById(resources.getIdentifier("galmevel_ll_hint", "id",
            getActivity().getPackageName()));
    reloadView =
        view.findViewById(resources.getIdentifier("galmevel_reload_img", "id",
            getActivity().getPackageName()));
    reloadView.setOnClickListener(this);
    progressBar =
        (ProgressBar) view.findViewById(getActivity().getResources().getIdentifier(
            "galmevel_progressBar_loading", "id", getActivity().getPackageName()));
    webView =
        (WebView) view.findViewById(resources.getIdentifier("galmevel_web", "id",
            getActivity().getPackageName()));
    WebSettings webSetting = webView.getSettings();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webSetting.setLoadsImagesAutomatically(true);
    } else {
      webSetting.setLoadsImagesAutomatically(false);
    }
    webSetting.setJavaScriptEnabled(true);
    webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
    // currentUrl is null before FragmentHandler first loads a URL and again after onStop, so a
    // recreated view starts in the loading state.
    if (currentUrl == null) {
      showLoadingState();
    }
    webView.setWebChromeClient(new ProgressChromeClient(this));
    webView.setWebViewClient(new PlayerWebViewClient(this));
    webView.setOnKeyListener(new BackKeyListener(this));
    // Pages see JsBridge as the JavaScript object named android.
    webView.addJavascriptInterface(new JsBridge(this), "android");
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AnalyticsTracker.sendAppExit(getActivity());
    AnalyticsTracker.close();
    DownloadManager.getInstance(getActivity()).removeGlobalListener();
    if (networkReceiver != null) {
      getActivity().unregisterReceiver(networkReceiver);
    }
    // Once resources is null, FragmentHandler skips message 112.
    resources = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (progressBar != null) {
      // After a pause, the progress bar is restored to match whether a page is still loading.
      if (pageLoading) {
        progressBar.setVisibility(View.VISIBLE);
      } else {
        progressBar.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    currentUrl = null;
    if (progressBar != null && progressBar.isShown()) {
      progressBar.setVisibility(View.INVISIBLE);
    }
  }
}
