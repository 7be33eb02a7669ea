/*
 * Shows a list of maps as ViewPager pages, where each page is one of two kinds chosen by the type
 * field. In net mode, a page is a full-size image that the shared ImageLoader fetches from the
 * server prefix plus the map's "image" value. In local mode, a page is a tile with the map's "msg"
 * text, and tapping it opens a slide-up popup. The popup's three buttons call back into onClick,
 * which starts the camera (request code 3), starts the image picker (request code 2), or only
 * closes the popup. loadPhoto builds the popup only in local mode, so onClick and the tile
 * listener need it to exist.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.sdcard.SDCardUtil;
import com.caldarex.goodteacher.view.SlidePopupWindow;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends PagerAdapter implements OnClickListener {

	/**
	 * type is compared with equals against these two values, and any other string renders pages as
	 * net images.
	 */
	public static final String LOADING_TYPE_NET = "net";
	public static final String LOADING_TYPE_LOCAL = "local";

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private List<Map<String, String>> imageList;
	private Activity activity;

	/**
	 * Stays null until loadPhoto runs while type is "local"; onClick and the local tile's listener
	 * dereference it.
	 */
	private SlidePopupWindow mHeadImagePopupWindow = null;
	/**
	 * Default used by the four-argument constructor, so that constructor never builds the popup.
	 */
	private String type = LOADING_TYPE_NET;

	public ImageAdapter(List<Map<String, String>> imageList,
			ImageLoader mImageLoader, DisplayImageOptions options,
			Activity activity) {
		this.imageList = imageList;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.activity = activity;
		loadPhoto() ;
	}
	
	// 本地模式下才需要选择图片的弹窗
	private void loadPhoto() {
		if(type.equals(LOADING_TYPE_LOCAL)){
			// Each call in local mode creates a new popup and replaces any earlier one.
			mHeadImagePopupWindow = new SlidePopupWindow(activity,
					R.layout.popup_selected_image1);
			mHeadImagePopupWindow.setListener(new int[] { R.id.photograph,
					R.id.selectFromLocation, R.id.cancelBtn }, this);
		}
	}

	public ImageAdapter(List<Map<String, String>> imageList,
			ImageLoader mImageLoader, DisplayImageOptions options,
			Activity activity,String type) {
		this.imageList = imageList;
		this.type = type;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.activity = activity;
		loadPhoto() ;
	}

	/**
	 * Switching to local builds the popup; switching back to net leaves the existing popup in
	 * place. Pages already instantiated keep the view built under the old mode.
	 */
	public void setType(String type){
		this.type = type ;
		loadPhoto() ;
	}
	
	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		// The mode is read each time a page is created, not once per adapter.
		if (type.equals(LOADING_TYPE_LOCAL)) {
			LinearLayout mainLayout = new LinearLayout(activity);
			mainLayout.setBackgroundResource(R.drawable.parsonal_def_bg);
			mainLayout.setGravity(Gravity.CENTER);
			TextView text = new TextView(activity);
			text.setTextColor(Color.parseColor(activity
					.getString(R.color.color_FFFFFF)));
			text.setTextSize(18);
			text.setText(imageList.get(position).get("msg"));
			mainLayout.addView(text);

			((ViewPager) container).addView(mainLayout, 0);

			mainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The popup field is read at tap time, so a later setType("local") replaces
					// the popup this tile opens.
					mHeadImagePopupWindow.show(view);
				}
			});

			return mainLayout;
		} else {

			ImageView mPhotoView = new ImageView(activity);
			mPhotoView.setScaleType(ScaleType.FIT_XY);

			String iamgeLink = "http://server.example/gtapi/" + imageList.get(position).get("image");

			// Loading runs asynchronously into the view, and the caller's options decide the stub,
			// failure image and caching.
			mImageLoader.displayImage(iamgeLink, mPhotoView, options);

			((ViewPager) container).addView(mPhotoView, 0);

			return mPhotoView;
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the exact view that instantiateItem added, because that view was the key
		// returned for the page.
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
		// No pager state is saved, so the adapter keeps nothing across a restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void onClick(View v) {
		// These ids are the ones registered with the popup in loadPhoto.
		switch (v.getId()) {
		case R.id.photograph:
			// 照相
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is fixed, so each capture overwrites the previous one; EXTRA_OUTPUT
			// makes the camera write the full image there instead of returning it in the result.
			File file = new File(SDCardUtil
					.getSDPath("camera/img") + "camera_image_tmp.jpg");
			Uri uri = Uri.fromFile(file);
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The hosting activity's result handler tells the two actions apart by request code: 3
			// for the camera, 2 for the picker.
			activity.startActivityForResult(cameraintent, 3);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.selectFromLocation:
			// 到本地相册选取照片

			Intent mIntent = new Intent();
			mIntent.setType("image/*");// 选择图片
			mIntent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(mIntent, 2);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.cancelBtn:
			mHeadImagePopupWindow.dismiss();
			break;
		}
	}

}
