/*
 * Sends one url-encoded form POST to the fixed analytics address and reduces the outcome to a yes
 * or no. Any status other than 200 and any I/O failure both count as not reported.
 */
package galmevel.out;

import galmevel.base.URLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Hands one stored analytics event on to the statistics server.
 */
final class EventFilter
{
	/**
	 * POSTs the event as the form field event_info. True when the server took it (HTTP 200), so the
	 * uploader may delete it; false keeps it stored for a later try.
	 */
	static boolean isReported(String eventInfo)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(URLUtils.ANALYTICS_URL).openConnection();
			// Ten-second connect and read limits keep a server that does not answer from blocking
			// the calling thread without end.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// The value is url-encoded as UTF-8, so characters such as & or = in the event text
			// cannot split the form field.
			out.write(("event_info=" + URLEncoder.encode(eventInfo, "UTF-8")).getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e)
		{
			return false;
		} finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
