/*
 * Scales bitmaps down for sending or as thumbnails, and names a cache folder for shared images
 * that is created when the nested Cache class is first used.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.io.File;

public class ImageUitls {

	/** IMAGEDATA 为要发送的图片，THUMBDATA 为缩略图 */
	public enum ImageStatus {
		IMAGEDATA, THUMBDATA
	}

	/** 按长边缩小（图片 800px，缩略图 150px），不放大；null 返回 null */
	public static Bitmap getNewBitmap(ImageStatus status, Context ctx, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int max = status == ImageStatus.THUMBDATA ? 150 : 800;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Example: a 1600x1200 IMAGEDATA bitmap gives scale 800/1600 = 0.5, so 800x600; a 100x50
		// one keeps scale 1.
		float scale = Math.min(1f, (float) max / Math.max(w, h));
		// At least 1 pixel per side, since createScaledBitmap rejects zero sizes.
		int nw = Math.max(1, Math.round(w * scale));
		int nh = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
	}

	public static class Cache {

		/** 分享来的图片的缓存目录，以 "/" 结尾 */
		public static String cachePathAppLogo;

		static {
			// Runs once, on first use of Cache, and needs the application Context to be set
			// already.
			File dir = new File(AndroidUtils.appCtx().getCacheDir(), "applogo");
			dir.mkdirs();
			cachePathAppLogo = dir.getAbsolutePath() + "/";
		}
	}
}
