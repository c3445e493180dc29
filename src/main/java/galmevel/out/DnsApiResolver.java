/*
 * Asks a lookup service, by GET, for a replacement for the given API URL and parses the reply as
 * JSON.
 */
package galmevel.out;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

final class DnsApiResolver {
	@Deprecated
	public static JSONObject requestApiJson(String api, Context context) {
		JSONObject result = null;
		StringBuilder b = new StringBuilder();
		b.append("https://")
		 .append("lookup.example")
		 .append("/dns/getapi?apiurl=")
		 .append(api);
		String response = ApiClient.sendRequest(b.toString(), "GET", null);
		if (response != null) {
			try {
				// A failed request yields "", which throws JSONException here, so the caller sees
				// null.
				result = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
