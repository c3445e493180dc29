/*
 * Holds one stream address with its definition level, title and position. An instance can be built
 * from a JSON object with newInstance or filled from another instance by copy.
 */
package galmevel.base;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUrl implements Serializable {
	public static final int URL_TYPE_NORMAL = 2;
	public static final int URL_LEVEL_SUPER_DEFINITION = 2;
	public static final int URL_TYPE_TEST = 1;
	
	public static final int URL_TYPE_UNKNOWN = 0;
	public int type = URL_TYPE_UNKNOWN;// 1:test，2:正式
	public String url = null;

	public static final String J_POSITION = "POSITION";
	public int postion = -1;
	public String title = null;

	public static final int URL_LEVEL_STANDARD_DEFINITION = 0;// Standard
																// definition
	public static final int URL_LEVEL_HIGH_DEFINITION = 1;// High definition
	public int level = -1;

	public void copy(ChannelUrl src) {
		this.type = src.type;
		this.url = src.url;
		this.level = src.level;
		this.postion = src.postion;
		this.title = src.title;
	}

	/**
	 * URLLEVEL is read as a string and then parsed, so both "1" and 1 work; a non-integer becomes
	 * a JSONException. A missing URLLEVEL or URL also throws. A missing TITLE gives "" and a
	 * missing POSITION gives 0 rather than -1. type stays URL_TYPE_UNKNOWN.
	 */
	public static ChannelUrl newInstance(JSONObject obj) throws JSONException {
		ChannelUrl s = new ChannelUrl();
		try {
			s.level = Integer.parseInt(obj.getString("URLLEVEL"));
			s.url = obj.getString("URL");
			s.title = obj.optString("TITLE");
			s.postion = obj.optInt(J_POSITION);
			return s;
		} catch (NumberFormatException e) {
			throw new JSONException("URLLEVEL is not an integer.");
		}
	}
}
