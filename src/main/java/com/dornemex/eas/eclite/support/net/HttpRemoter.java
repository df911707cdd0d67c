package com.dornemex.eas.eclite.support.net;

import android.util.Log;

import com.brivotra.FriendUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Synchronous HTTP to the app's server; call it on a worker thread.
 */
public class HttpRemoter {
	private static final String TAG = "HttpRemoter";
	private static final int TIMEOUT = 10000;
	private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

	/**
	 * Sends the request and fills the response; a failure fills it as failed.
	 */
	public static void doRemote(Request request, Response response) {
		try {
			request.genMetaData();
			response.decode(postForm(baseUrl() + request.getAction(), request.getParams()));
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + request.getAction(), e);
			response.fail("网络请求失败");
		}
	}

	// "http://host/" of the server set in the manifest
	public static String baseUrl() {
		return "http://" + FriendUtils.getHost(AndroidUtils.appCtx()) + "/";
	}

	// the pairs as form / query text, UTF-8 URL-encoded; null values go as ""
	public static String encode(Pair[] params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Pair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	public static String postForm(String url, Pair[] params) throws IOException {
		return post(url, FORM, encode(params).getBytes("UTF-8"));
	}

	/**
	 * POSTs the body with the signed-in user's openId header and returns the reply text. Any
	 * status but 200 throws, with the status in the message.
	 */
	public static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			String openId = Me.get().id;
			if (openId != null) {
				conn.setRequestProperty("openId", openId);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器返回状态码 " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
