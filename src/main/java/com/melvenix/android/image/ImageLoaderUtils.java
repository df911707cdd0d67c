package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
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

	// 列表反复绑定时不用重复下载
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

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
		if (url == null || url.trim().length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "w=" + size;
	}

	public static void displayImage(Context context, String url, ImageView imageView, int placeholderRes) {
		displayImage(context, url, imageView, placeholderRes, false, 0);
	}

	/**
	 * round 为 true 时按 radius（像素）切圆角
	 */
	public static void displayImage(Context context, final String url, final ImageView imageView, int placeholderRes,
			final boolean round, final int radius) {
		if (imageView == null) {
			return;
		}
		boolean http = url != null && (url.startsWith("http://") || url.startsWith("https://"));
		synchronized (wanted) {
			if (http) {
				wanted.put(imageView, url);
			} else {
				wanted.remove(imageView);
			}
		}
		if (http) {
			Bitmap cached = cache.get(url);
			if (cached != null) {
				imageView.setImageBitmap(shape(cached, round, radius));
				return;
			}
		}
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
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						String now;
						synchronized (wanted) {
							now = wanted.get(imageView);
						}
						if (url.equals(now)) {
							imageView.setImageBitmap(shape(bitmap, round, radius));
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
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

	private static Bitmap shape(Bitmap src, boolean round, int radius) {
		if (!round || radius <= 0) {
			return src;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		return out;
	}
}
