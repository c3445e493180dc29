/*
 * Performs the same init fetch as the home thread but against a fixed URL, gated by the fragment's
 * pendingLoad flag and re-armed by LiveFlagResetRunnable. Because this flag is separate from the
 * home thread's, a live fetch and a home fetch never block each other's load message. Their
 * failures still add to the same requestCount on the fragment.
 */
package galmevel.ishipinsdk.fragments;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class LiveInitThread extends Thread {
	IShiPinFragment fragment;

	private String homeLink = null;
	private String liveLink = null;

	LiveInitThread(IShiPinFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		HttpGet requestHomeInfo = new HttpGet(
                "http://video-app.example/qhd-init.json");
        try {
            BasicHttpParams mHttpParams = new BasicHttpParams();
            // A connect wait over 3000 ms or a read wait over 5000 ms throws, and that throw is
            // counted as a failure below.
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 3000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 5000);
            DefaultHttpClient mHttpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = mHttpClient.execute(requestHomeInfo);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String extractedStr = EntityUtils.toString(response
                        .getEntity());
                JSONObject jObj = new JSONObject(extractedStr);
                homeLink = jObj.getString("homelink");
                // A missing key throws JSONException here, and the portal check right after can
                // also reject a link; both end in the catch.
                liveLink = jObj.getString("livelink");
                // a page outside the portal counts as a failed reply
                if (!IShiPinFragment.isPortalPage(homeLink) || !IShiPinFragment.isPortalPage(liveLink))
                    throw new JSONException("page outside the portal");
            } else
                throw new IOException("init status " + response.getStatusLine().getStatusCode());
            // A reply that arrives after the page has loaded is ignored, and it counts neither as
            // a success nor as a failure.
            if (fragment.pageLoaded == false) {
                // Only the thread that moves pendingLoad from true to false sends. Any other live
                // thread finishing inside the next 5000 ms finds it false and sends nothing.
                if (fragment.pendingLoad.compareAndSet(true, false)) {
                    fragment.uiHandler.postDelayed(new LiveFlagResetRunnable(this),
                            5000);
                    Message msg = Message.obtain();
                    msg.obj = null;
                    // The fragment argument picks the link: home gives homeLink and live gives
                    // liveLink. Anything else, or null, sends the message with a null obj.
                    if (fragment.bundleArgument != null
                            && fragment.bundleArgument.equals("home"))
                        msg.obj = homeLink;
                    else if (fragment.bundleArgument != null
                            && fragment.bundleArgument.equals("live"))
                        msg.obj = liveLink;
                    msg.what = 110;
                    fragment.uiHandler.sendMessage(msg);
                    fragment.reportLoadInfo(true);
                }
            }
        } catch (Exception e) {
            // requestCount is shared with the home thread. With errorCount 2, one failure of each
            // kind is enough to send 112 once, provided no page has loaded.
            fragment.requestCount++;
            if (fragment.requestCount == fragment.errorCount
                    && !fragment.pageLoaded) {
                Message msg = Message.obtain();
                msg.what = 112;
                fragment.uiHandler.sendMessage(msg);
            }
        }
	}
}
