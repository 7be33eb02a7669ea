/*
 * Small working stand-in for afinal's FinalBitmap (net.tsz.afinal), written for this project.
 * display() shows the loading image at once, loads an http(s):// or file: image on a background
 * thread and sets it on the main thread, or the load-fail image when it cannot be loaded.
 */
package net.tsz.afinal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final String TAG = "FinalBitmap";
	private static final int TIMEOUT = 10 * 1000;
	private static FinalBitmap mFinalBitmap;

	private final Context mContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	/** The uri each view was last asked to show (main thread only), so a late load does not overwrite a newer one. */
	private final Map<View, String> lastUri = new WeakHashMap<View, String>();
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FinalBitmap create(Context ctx) {
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap(ctx);
		}
		return mFinalBitmap;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final View imageView, final String uri) {
		if (imageView == null || TextUtils.isEmpty(uri)) {
			return;
		}
		lastUri.put(imageView, uri);
		setResource(imageView, loadingImage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(lastUri.get(imageView))) {
							return;
						}
						lastUri.remove(imageView);
						if (bitmap == null) {
							setResource(imageView, loadfailImage);
						} else if (imageView instanceof ImageView) {
							((ImageView) imageView).setImageBitmap(bitmap);
						} else {
							imageView.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private void setResource(View view, int resId) {
		if (resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	/** Decodes the image, or returns null when it cannot be read. */
	private Bitmap load(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				try {
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() >= 300) {
						return null;
					}
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
			return BitmapFactory.decodeFile(path);
		} catch (IOException e) {
			Log.w(TAG, "cannot load " + uri, e);
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot load " + uri, e);
		}
		return null;
	}
}
