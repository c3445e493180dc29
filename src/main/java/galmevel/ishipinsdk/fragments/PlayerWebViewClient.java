/*
 * WebViewClient of the portal WebView. It keeps the loading hint, progress bar and WebView
 * visibility in step with page loads, restarts the page requests when a load fails, and turns app
 * links into native actions. Links of the aishipin scheme open a download confirmation dialog.
 * Links of the protocol scheme open the download screen, or start the VOD or live player with a
 * Channel built from the query parameters. Returning true from shouldOverrideUrlLoading stops the
 * WebView from navigating; returning false lets it load the link itself.
 */
package galmevel.ishipinsdk.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import galmevel.base.Channel;
import galmevel.ishipinsdk.LiveActivity;
import galmevel.ishipinsdk.VodActivity;
import galmevel.ishipinsdk.dialog.ConfirmDialog;
import galmevel.ishipinsdk.download.DownloadActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

final class PlayerWebViewClient extends WebViewClient {
  
  private IShiPinFragment fragment;

  PlayerWebViewClient(IShiPinFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    // When onCreateView deferred images on devices below KitKat, they are enabled once a page has
    // finished.
    if (!view.getSettings().getLoadsImagesAutomatically()) {
      view.getSettings().setLoadsImagesAutomatically(true);
    }
    if (fragment.progressBar != null && fragment.progressBar.isShown()) {
      fragment.progressBar.setVisibility(View.GONE);
    }
    if (fragment.hintView != null) {
      fragment.hintView.setVisibility(View.GONE);
    }
    if (fragment.webView != null) {
      fragment.webView.setVisibility(View.VISIBLE);
    }
    fragment.pageLoading = false;
    // FragmentHandler sets historyPending when it loads a new URL. Clearing the history here makes
    // BackKeyListener's canGoBack false on the fresh page, so Back leaves the WebView instead of
    // returning to older pages.
    if (fragment.historyPending) {
      fragment.webView.clearHistory();
      fragment.historyPending = false;
    }
    super.onPageFinished(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    fragment.showLoadingState();
    fragment.pageLoading = true;
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    fragment.pageLoading = false;
    // The failed page stays hidden behind the loading hint while reloadPage starts both request
    // threads again.
    fragment.showLoadingState();
    fragment.pendingLoad.set(true);
    fragment.pendingReconnect.set(true);
    fragment.reloadPage();
    // After a failed load, no history is cleared when a later page finishes unless FragmentHandler
    // sets the flag again.
    if (fragment.historyPending) {
      fragment.historyPending = false;
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Spaces are encoded because java.net.URI rejects them.
    url = url.replaceAll(" ", "%20");
    if (url != null && view != null) {
      String scheme = url.split("[:]")[0];
      String video_type = null;
      if (scheme.equals("aishipin")) {
        // For an aishipin link with a second question mark, only the first query is kept. The text
        // after the second mark goes to video_type without a leading question mark, and any
        // further parts are dropped.
        if (url.split("[?]").length >= 3) {
          video_type = url.split("[?]")[2];
          url = url.split("[?]")[0] + "?" + url.split("[?]")[1];
        }
      } else if (scheme.equals("protocol")) {
        String[] strings = url.split("[?]");
        if (strings.length == 3) {
          video_type = "?" + strings[2];
          url = strings[0] + "?" + strings[1];
        }
      }
      Channel channel = new Channel();
      URI uri = null;
      // On a syntax error uri stays null, and the link falls through to the final check.
      try {
        uri = new URI(url);
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }
      if (uri != null) {
        if (url.startsWith("aishipin")) {
          String imageURL = null;
          String videoId = null;
          String host = null, location = null;
          List<NameValuePair> parmas = URLEncodedUtils.parse(uri, "UTF-8");
          for (NameValuePair nameValuePair : parmas) {
            if (nameValuePair.getName().equals("host")) {
              host = nameValuePair.getValue() + "/html/";
            }
            if (nameValuePair.getName().equals("location")) {
              location = nameValuePair.getValue();
            }
            if (nameValuePair.getName().equals("videoName")) {
              channel.name = nameValuePair.getValue();
            }
            if (nameValuePair.getName().equals("image")) {
              imageURL = nameValuePair.getValue();
            }
            if (nameValuePair.getName().equals("id")) {
              videoId = nameValuePair.getValue();
            }
          }
          // host, location and id are all required. If any is missing, or the id is not numeric,
          // returning false lets the WebView load the link.
          if (null != host && null != location && null != videoId) {
            channel.channelUrl.url = host + location;
            try {
              channel.id = Integer.valueOf(videoId);
            } catch (NumberFormatException e) {
              return false;
            }
            if (imageURL != null) channel.imageURL = host + imageURL;
            // The dialog's layout, view ids, style and button texts are found by name in the host
            // app's package. Confirming hands the built channel to VideoDownloadClickListener.
            ConfirmDialog alertDialog =
                new ConfirmDialog(fragment.getActivity(), fragment.resources.getIdentifier(
                    "galmevel_alert_dialog", "layout", fragment.packageName), fragment.resources.getIdentifier(
                    "message", "id", fragment.packageName), fragment.resources.getIdentifier(
                    "alertTitle", "id", fragment.packageName), fragment.resources.getIdentifier(
                    "customDialog", "style", fragment.packageName)).setTitleText(channel.name)
                    .setMessage("确认下载视频 ？").setCancelableFlag(true).setPositiveButton(
                        fragment.resources.getIdentifier("btn_positive", "id", fragment.packageName),
                        fragment.getString(fragment.resources.getIdentifier("galmevel_confirm",
                            "string", fragment.packageName)), new VideoDownloadClickListener(fragment, channel))
                    .setNegativeButton(
                        fragment.resources.getIdentifier("btn_negative", "id", fragment.packageName),
                        fragment.getString(fragment.resources.getIdentifier("galmevel_cancel",
                            "string", fragment.packageName)), new DismissClickListener(
                            this));
            alertDialog.show();
            return true;
          }
          return false;
        }
        if (url != null && url.startsWith("protocol")) {
          String authority = uri.getAuthority();
          if (authority == null) {
            return false;
          }
          // gosideview links are left to the WebView. An authority matching none of these prefixes
          // reaches the final check, which returns false for a protocol link.
          if (authority.startsWith("gosideview")) {
            return false;
          }
          if (authority.startsWith("godownload")) {
            Intent i = new Intent(fragment.getActivity(), DownloadActivity.class);
            fragment.getActivity().startActivity(i);
            return true;
          }
          if (authority.startsWith("goplayonline")) {
            String host = null, type = null, location = null, imageURL = null;
            List<NameValuePair> parmas = URLEncodedUtils.parse(uri, "UTF-8");
            for (NameValuePair nameValuePair : parmas) {
              if (nameValuePair.getName().equals("host")) {
                host = nameValuePair.getValue();
              }
              if (nameValuePair.getName().equals("location")) {
                location = nameValuePair.getValue();
                // A relative location is cut to start at its first slash, so abc/live.m3u8 becomes
                // /live.m3u8; a location containing a colon, such as a full URL, is kept whole.
                if (location.indexOf(":") == -1 && location.indexOf("/") != -1) {
                  location = location.substring(location.indexOf("/"));
                }
              }
              if (nameValuePair.getName().equals("type")) {
                type = nameValuePair.getValue();
              }
              if (nameValuePair.getName().equals("videoName")) {
                channel.name = nameValuePair.getValue();
              }
              // Either id or videoId sets the channel id; a non-numeric value sends the whole link
              // to the WebView.
              if (nameValuePair.getName().equals("id") || nameValuePair.getName().equals("videoId")) {
                try {
                  channel.id = Integer.parseInt(nameValuePair.getValue());
                } catch (NumberFormatException e) {
                  return false;
                }
              }
              if (nameValuePair.getName().equals("image")) {
                imageURL = nameValuePair.getValue();
              }
            }
            // Unlike the aishipin branch, /html/ is added here only to the image path, not to
            // host.
            channel.imageURL = host + "/html/" + imageURL;
            if (type == null || host == null || location == null) {
              return false;
            } else {
              if (type.equals("vod")) {
                channel.type = Channel.TYPE_VOD_VIDEO;
              } else if (type.equals("channel")) {
                channel.type = Channel.TYPE_LIVE_VIDEO;
              }
              Intent intent = null;
              // A type other than vod or channel leaves channel.type as Channel's constructor set
              // it. If that value matches neither case, no activity starts, but the link is still
              // consumed.
              switch (channel.type) {
                case Channel.TYPE_VOD_VIDEO:
                  intent = new Intent(fragment.getActivity(), VodActivity.class);
                  // VOD plays from host plus location, while live plays from the location alone
                  // plus any suffix split off above.
                  channel.channelUrl.url = host + location;
                  break;
                case Channel.TYPE_LIVE_VIDEO:
                  intent = new Intent(fragment.getActivity(), LiveActivity.class);
                  if (video_type != null) {
                    channel.channelUrl.url = location + video_type;
                  } else {
                    channel.channelUrl.url = location;
                  }
                  break;
                default:
                  break;
              }
              if (intent != null) {
                intent.putExtra("channel", channel);
                fragment.getActivity().startActivity(intent);
              }
            }
            return true;
          }
        }
      }
    }
    // Other web pages are not loaded: they would get the bridge and the links above.
    return url != null && url.startsWith("http") && !IShiPinFragment.isPortalPage(url);
  }
}
