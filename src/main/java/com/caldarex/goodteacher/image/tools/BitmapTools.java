/*
 * Collects bitmap helpers: a lazily created shared instance, a static setup of the Universal Image
 * Loader singleton, saving a bitmap to a file, and drawing a rounded-corner copy. initImageLoader
 * is static and does not use the shared instance. saveBitmapFile and toRoundCorner are instance
 * methods that callers reach through getInstance. None of them keep state between calls beyond
 * that instance.
 */
package com.caldarex.goodteacher.image.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapTools {

	private static BitmapTools bitmapTools = null;

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create a separate
	 * instance.
	 */
	public static synchronized BitmapTools getInstance() {
		if (bitmapTools == null) {
			bitmapTools = new BitmapTools();
		}
		return bitmapTools;
	}

	/**
	 * 返回可用的 ImageLoader，还没有初始化（或已 destroy）时先初始化
	 * @param tag 日志标签
	 */
	public static ImageLoader initImageLoader(Context context, ImageLoader imageLoader, String tag) {
		// A null argument falls back to the library's global singleton, so callers can pass a
		// field that has not been set yet.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		// The loader is configured only when it is not yet initialised, so repeated calls return
		// the same loader without setting it up again.
		if (!imageLoader.isInited()) {
			// The application context keeps the configuration from holding the calling screen.
			// Under LIFO order the most recently queued image loads run first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
			imageLoader.init(config);
			Log.d(tag, "ImageLoader init");
		}
		return imageLoader;
	}

	/**
	 * 保存图片，路径以 .jpg/.jpeg 结尾时存为 JPEG，否则存为 PNG
	 * @param recycle 保存后是否回收 bitmap
	 */
	public void saveBitmapFile(Bitmap bitmap, String path, boolean recycle) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// Creates missing parent folders. If creation fails, the FileOutputStream constructor
		// below throws instead.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The suffix is checked in lower case, so "a/B.JPG" and "x.jpeg" are saved as JPEG, while
		// "x.png" or "x.webp" are saved as PNG.
		String name = path.toLowerCase();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			format = Bitmap.CompressFormat.JPEG;
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			// The finally block closes the stream even when compress or flush throws. In that case
			// the exception skips the recycle step below.
			out.close();
		}
		if (recycle) {
			bitmap.recycle();
		}
	}

	/**
	 * 圆角图片（圆角半径为短边的一半）
	 */
	public Bitmap toRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The radius is half the short side. For a 200x100 bitmap it is 50, so the short ends
		// become semicircles, and a square input becomes a circle.
		float roundPx = Math.min(width, height) / 2f;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent, so only the shape drawn next has coverage.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the black rounded rectangle was drawn, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The input bitmap is neither changed nor recycled. The caller owns both bitmaps.
		return output;
	}

}
