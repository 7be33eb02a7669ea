/*
 * Shows the entries of imageList in a ViewPager inside a transparent Dialog, with a row of dots
 * that tracks the selected page. The constructor inflates the layout and finds the pager and the
 * dot container. show() rebuilds the dots, attaches a fresh ImageAdapter, shows the dialog and
 * jumps to selectItem. Each page is a PhotoView that the ImageLoader fills from a fixed base URL
 * plus the entry's "image" value. The page listener and the adapter both rely on imageViews and
 * imageList having the same size.
 */
package com.caldarex.goodteacher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.view.MyViewPager;

import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pager over the images in imageList, with one indicator dot per image, opened at
 * selectItem.
 */
public class ImageDialog {

	private View view = null;
	private int selectItem = 0;
    private ImageAdapter mAdapter;	
	private ViewTreeObserver viewTreeObserver;
	private int state_height;
	private ImageView [] imageViews = null;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private List<Map<String, String>> imageList;
    private ViewGroup group;
	private int window_width, window_height;// 屏幕的宽度
	private MyViewPager mViewPager;
	private Activity activity;
	private Dialog dialog;
	public ImageDialog( ImageLoader mImageLoader, DisplayImageOptions options,
			List<Map<String, String>> imageList,Activity activity,int selectItem) {
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.selectItem = selectItem;
		this.imageList = imageList;
		this.activity = activity;
		
        view = activity.getLayoutInflater().inflate(
				R.layout.view_pager_loading_image, null);
		mViewPager = (MyViewPager) view.findViewById(R.id.pager);
        group = (ViewGroup)view.findViewById(R.id.viewGroup);
	
	}
	
	/**
	 * Each call replaces the dots in group and shows the same dialog again.
	 */
	public void show(){
		
		// show() rebuilds the dots each time, so clearing first stops repeated calls from stacking
		// old dots.
		group.removeAllViews();
		imageViews = new ImageView[imageList.size()];
		for (int i = 0; i < imageList.size(); i++) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 5, 5, 5);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// Only the first dot starts with the selected look; onPageSelected restyles all the
			// dots once a page is chosen.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.gundong1);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.gundong2);
			}
			group.addView(imageViews[i]);
		}

		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// One Dialog is built on the first show and reused, so its content view is set just once.
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.Transparent);
			dialog.setContentView(view);
		}
		// A fresh adapter on each call makes the pager read the current size and entries of
		// imageList.
		mAdapter = new ImageAdapter(activity);
		mViewPager.setAdapter(mAdapter);
		dialog.show();
		// This comes after setAdapter because a ViewPager with no adapter ignores setCurrentItem.
		mViewPager.setCurrentItem(selectItem);
	}

	
	//页面切换监听
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// With three images and arg0 = 1, dot 1 gets gundong1 and dots 0 and 2 get gundong2;
			// arg0 must be below imageViews.length.
			for (int i = 0; i < imageViews.length; i++) {

				// 不是当前选中的page，其小圆点设置为白色。
				imageViews[arg0]
						.setBackgroundResource(R.drawable.gundong1);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.gundong2);
				}
			}

		}

	}
	
	
	

	
	class ImageAdapter extends PagerAdapter {
		private   Context mContext;
		public ImageAdapter(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		public int getCount() {

			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each page is keyed by its own view, because instantiateItem returns the PhotoView it
			// added.
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(View container, int position) {

		
			PhotoView mPhotoView = new PhotoView(activity);

			// The request URL is a fixed base followed by the entry's "image" value, and the
			// loader fills the view asynchronously using options.
			mImageLoader.displayImage(
					"http://images.example/gtapi/"
							+ imageList.get(position).get("image"), mPhotoView,
					options);
			
			((ViewPager)container).addView(mPhotoView, 0);

			return mPhotoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page the pager no longer needs, undoing the addView in instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so pages are rebuilt from imageList.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

}
