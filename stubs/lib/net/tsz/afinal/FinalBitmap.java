/*
 * Small working stand-in for afinal's FinalBitmap (net.tsz.afinal), written for this project.
 * display() hands the image (http:// or file: uri) to universal-image-loader, with the
 * loading image shown at once and the load-fail image when it cannot be loaded.
 */
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {
	private final Context mContext;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
	}

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap(ctx);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(View imageView, String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		// UserInfoActivity destroys the shared loader on back
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		loader.displayImage(uri, (ImageView) imageView, new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageOnFail(loadfailImage).cacheInMemory(true).build());
	}
}
