/*
 * Runs HTTP GET and POST requests on new background threads and reports each outcome to an Android
 * Handler as a Message. A caller gets the shared instance from getInstance and calls one of the
 * request methods with a URL and a Handler. Each request method stores the Handler in mHandler and
 * then constructs a thread that copies it into its own field, so concurrent requests each reply to
 * their own Handler. Every request uses a fresh DefaultHttpClient with 10-second connect and read
 * timeouts.
 */
package com.brivotra;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Handler messages: what 1 = success (obj is the body), 2 = HTTP error status, 3 = request failed.
 */
public class HttpClientUtils {
	/**
	 * A handoff slot only: written by a request method and copied by the thread constructed right
	 * after; running threads read their own copy.
	 */
	Handler mHandler;

	private HttpClientUtils() {

	}

	private static HttpClientUtils httpClientUtils;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static HttpClientUtils getInstance() {
		if (httpClientUtils == null) {
			httpClientUtils = new HttpClientUtils();
		}
		return httpClientUtils;
	}

	/**
	 * Sends params as UTF-8 form-encoded name/value pairs in the map's key-set iteration order.
	 */
	public void requestPost(String url, Handler mHandler,
			HashMap<String, String> params) {
		this.mHandler = mHandler;
		PostThread thread = new PostThread(url, params);
		thread.start();
	}

	/**
	 * Sends jsonParams as the raw UTF-8 body; null or "" sends a POST with no body but the same
	 * JSON headers.
	 */
	public void requestPostWithEntity(String url, Handler mHandler,
			String jsonParams) {
		this.mHandler = mHandler;
		PostThreadWithEntity thread = new PostThreadWithEntity(url, jsonParams);
		thread.start();
	}

	public void requestGet(String url, Handler mHandler) {
		this.mHandler = mHandler;
		GETThread thread = new GETThread(url);
		thread.start();
	}

	private class GETThread extends Thread {
		String url;
		/**
		 * Field initializers run during construction on the caller's thread, right after the
		 * request method set HttpClientUtils.this.mHandler, so this copy is fixed before start().
		 */
		Handler mHandler = HttpClientUtils.this.mHandler;

		public GETThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpGet httpGet = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				// http.connection.timeout and http.socket.timeout take milliseconds, so both
				// limits are 10 seconds.
				client.getParams().setParameter(
						"http.connection.timeout", 10000);
				// 设置硬件读取数据的超时时间
				client.getParams().setParameter(
						"http.socket.timeout", 10000);

				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());

					Log.e("Success", result);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);

				} else {

					System.out.println("GET:ErrorCode:"
							+ httpResponse.getStatusLine().getReasonPhrase());
					// Unlike the POST threads, the GET error path sends what 2 with obj left null,
					// so there is no status text in the message.
					mHandler.sendEmptyMessage(2);
				}

			} catch (Exception e) {
				// Any exception, runtime ones included, ends as what 3 here, while the POST
				// threads catch only protocol, encoding and I/O exceptions.
				e.printStackTrace();
				System.out.println("GET:Exception");
				mHandler.sendEmptyMessage(3);

			}
		}

	}

	private class PostThreadWithEntity extends Thread {

		String url;
		String jsonParams;
		// the handler of this request, not of a later one
		Handler mHandler = HttpClientUtils.this.mHandler;

		public PostThreadWithEntity(String url, String jsonParams) {
			this.url = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void run() {
			HttpPost httpRequest = new HttpPost(url);
			try {
				if (jsonParams != null && !jsonParams.equals("")) {
					StringEntity entity = new StringEntity(jsonParams, "UTF-8");
					httpRequest.setEntity(entity);
				}
				httpRequest.setHeader("Accept", "application/json; charset=utf-8");
				httpRequest.setHeader("Content-type", "application/json; charset=utf-8");

				// 实例化HTTPClient
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.connection.timeout", 10000);
				// 设置硬件读取数据的超时时间
				client.getParams().setParameter(
						"http.socket.timeout", 10000);
				// 取得HTTP Response
				HttpResponse httpResponse = client.execute(httpRequest);

				// Only exactly 200 counts as success; other 2xx codes such as 201 or 204 go to
				// what 2.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					// 取得返回字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e("Success", strResult);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = strResult;
					mHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 2;
					// obj becomes the status line, then ":REASON:" and the reason phrase again,
					// e.g. "HTTP/1.1 500 Internal Server Error:REASON:Internal Server Error".
					msg.obj = httpResponse.getStatusLine().toString() + ":"
							+ "REASON:"
							+ httpResponse.getStatusLine().getReasonPhrase();
					mHandler.sendMessage(msg);

					Log.e("聊天Error Response",
							httpResponse.getStatusLine().toString() + ":"
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);

			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);

			}
		}

	}

	private class PostThread extends Thread {
		String url;
		HashMap<String, String> params;
		Handler mHandler = HttpClientUtils.this.mHandler;

		public PostThread(String url, HashMap<String, String> params) {
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			HttpPost httpRequest = new HttpPost(url);

			List<NameValuePair> nmparams = new ArrayList<NameValuePair>();

			// A null map leaves nmparams empty, so the POST carries an empty form body.
			if (params != null) {
				Set<String> keySets = params.keySet();
				Iterator<String> itarator = keySets.iterator();
				while (itarator.hasNext()) {
					String key = itarator.next();
					String value = params.get(key);
					nmparams.add(new BasicNameValuePair(key, value));
				}
			}
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(nmparams,
						"UTF-8"));
				
				httpRequest.setHeader("Accept","application/text; charset=utf-8");
				httpRequest.setHeader("Content-type","application/x-www-form-urlencoded; charset=utf-8");

				// 实例化HTTPClient
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.connection.timeout", 10000);
				// 设置硬件读取数据的超时时间
				client.getParams().setParameter(
						"http.socket.timeout", 10000);
				// 取得HTTP Response
				HttpResponse httpResponse = client.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					// 取得返回字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// A null body is replaced by "" so a what 1 message always carries a String.
					if (strResult == null) {
						strResult = "";
					}
					Log.e("Success", strResult);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = strResult;
					mHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = httpResponse.getStatusLine().toString() + ":"
							+ "REASON:"
							+ httpResponse.getStatusLine().getReasonPhrase();
					mHandler.sendMessage(msg);

					Log.e("聊天Error Response",
							httpResponse.getStatusLine().toString() + ":"
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);

			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);

			}
		}

	}
}
