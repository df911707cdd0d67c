/*
 * Shows an image in an ImageView. The placeholder is set at once. http or https addresses are
 * downloaded and decoded on a pool of three daemon threads. A weak map records the latest address
 * each view asked for. When a download comes back on the main thread, the bitmap is applied only
 * if the view still wants that address, so a reused view never shows an older request's image. Any
 * other address clears the view's entry and stops after the placeholder.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：先显示占位图，http(s) 地址在后台线程下载，回到主线程时控件仍要这张图才设置
 */
public class ImageLoaderUtils {

	private static final String TAG = "ImageLoaderUtils";

	// 每个控件当前要显示的地址
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/**
	 * Three daemon threads named image-loader; they do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 地址后加宽度参数 w=size；空地址原样返回
	 */
	public static String getResizeUrl(String url, int size) {
		// Null or blank input comes back unchanged. Example with size 100: a/b.png gives
		// a/b.png?w=100, and a/b.png?x=1 gives a/b.png?x=1&w=100.
		if (url == null || url.trim().length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "w=" + size;
	}

	public static void displayImage(Context context, String url, ImageView imageView, int placeholderRes) {
		displayImage(context, url, imageView, placeholderRes, false, 0);
	}

	public static void displayImage(Context context, final String url, final ImageView imageView, int placeholderRes,
			boolean round, int radius) {
		if (imageView == null) {
			return;
		}
		boolean http = url != null && (url.startsWith("http://") || url.startsWith("https://"));
		// The entry is recorded before any download starts, so a later call for the same view
		// overrides this one.
		synchronized (wanted) {
			if (http) {
				wanted.put(imageView, url);
			} else {
				wanted.remove(imageView);
			}
		}
		// Passing 0 keeps whatever drawable the view already shows.
		if (placeholderRes != 0) {
			imageView.setImageResource(placeholderRes);
		}
		if (!http) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed or undecodable download leaves the placeholder in place.
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						String now;
						synchronized (wanted) {
							now = wanted.get(imageView);
						}
						// Comparing from the captured url also handles now being null, once the
						// view was given a non-http address or dropped from the weak map.
						if (url.equals(now)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null on a status other than 200, on any exception, or when BitmapFactory cannot
	 * decode the body. The connection is always disconnected.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10-second connect and read limits bound how long a pool thread stays busy.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "load failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
