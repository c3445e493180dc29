/*
 * Sends a form POST through NetworkManager.request with the given encoding. It returns the reply
 * either as text or, by re-encoding that text, as a stream. A null reply stays null in both.
 */
package com.zaltevel.PocketQin.conveniency;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import android.content.Context;

import com.zaltevel.PocketQin.utils.NetworkManager;

/**
 * 表单 POST (编码 encode)
 */
public class HttpUtilsIN {

	/** 返回应答内容的流，失败返回 null */
	public static InputStream submitPostData(String url, Context context,
			Map<String, String> params, String encode) throws Exception {
		String result = sendsubmitPostData(url, context, params, encode);
		// The text is turned back into bytes with the same encode, so a parser reading this stream
		// must use that charset.
		return result == null ? null : new ByteArrayInputStream(result.getBytes(encode));
	}

	/** 返回应答文本，失败返回 null */
	public static String sendsubmitPostData(String url, Context context,
			Map<String, String> params, String encode) throws Exception {
		return NetworkManager.request(url, params, true, encode);
	}
}
