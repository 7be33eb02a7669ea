/*
 * Serves photo views to a Gallery-style AdapterView from a list of maps, using the same net and
 * local modes as the pager adapter. Net rows are images fetched from the server prefix plus
 * "image", and local rows are text tiles from "msg" that open the photo popup when tapped. Unlike
 * the pager adapter, the popup is built in every constructor regardless of mode, and
 * showImageDialog lets the caller open it from any view. The popup's buttons lead to onClick,
 * which starts the camera (request code 3) or the media-store picker (request code 2), or only
 * closes the popup.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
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

public class ParsonalPhotoAdapter extends BaseAdapter implements OnClickListener {

	public static final String LOADING_TYPE_NET = "net";
	public static final String LOADING_TYPE_LOCAL = "local";

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private List<Map<String, String>> imageList;
	private Activity activity;
	
	/**
	 * Always set by the constructors, so onClick and showImageDialog can use it in either mode.
	 */
	private SlidePopupWindow mHeadImagePopupWindow = null;
	/**
	 * Only getView reads this; it does not affect whether the popup exists.
	 */
	private String type = LOADING_TYPE_NET;

	public ParsonalPhotoAdapter(List<Map<String, String>> imageList,
			ImageLoader mImageLoader, DisplayImageOptions options,
			Activity activity) {
		this.imageList = imageList;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.activity = activity;
		loadPhoto() ;
	}

	/**
	 * Builds the popup unconditionally and registers this adapter as the listener for its three
	 * buttons.
	 */
	private void loadPhoto() {
		mHeadImagePopupWindow = new SlidePopupWindow(activity,
				R.layout.popup_selected_image1);
		mHeadImagePopupWindow.setListener(new int[] { R.id.photograph,R.id.selectFromLocation, R.id.cancelBtn }, this);
	}
	
	
	public ParsonalPhotoAdapter(List<Map<String, String>> imageList,
			ImageLoader mImageLoader, DisplayImageOptions options,
			Activity activity, String type) {
		this.imageList = imageList;
		this.type = type;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.activity = activity;
		loadPhoto() ;
	}
	
	/**
	 * Opens the same popup the local tiles use, anchored on the given view, and this works in net
	 * mode too.
	 */
	public void showImageDialog(View view){
		 mHeadImagePopupWindow.show(view);
	} 

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call builds a new view, and convertView is used only as the fallback when building
		// fails.
		View itemView;
		try {
			if (type.equals(LOADING_TYPE_LOCAL)) {
				LinearLayout mainLayout = new LinearLayout(activity);
				itemView = mainLayout ;
				mainLayout.setBackgroundResource(R.drawable.parsonal_def_bg);
				mainLayout.setGravity(Gravity.CENTER);
				TextView text = new TextView(activity);
				text.setTextColor(Color.parseColor(activity
						.getString(R.color.color_FFFFFF)));
				text.setTextSize(18);
				text.setText(imageList.get(position).get("msg"));
				mainLayout.addView(text);
				
				 mainLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						mHeadImagePopupWindow.show(view);
					}
				});
			} else {
				// Gallery layout params that fill the parent in both directions, so the image
				// covers the whole cell.
				Gallery.LayoutParams params = new Gallery.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				ImageView mPhotoView = new ImageView(activity);
				mPhotoView.setScaleType(ScaleType.FIT_XY);
				mPhotoView.setLayoutParams(params);

				String iamgeLink = "http://server.example/gtapi/" + imageList.get(position).get("image");
				mImageLoader.displayImage(iamgeLink, mPhotoView, options);
				itemView = mPhotoView;
			}
		} catch (Exception e) {
			// Any exception while building falls back to convertView, which is null for a row
			// shown for the first time.
			itemView = convertView;
		}
		
		return itemView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photograph:
		{
			// 照相
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The fixed file name means each capture replaces the last one, and the camera writes
			// the full image there because of EXTRA_OUTPUT.
			File file = new File(SDCardUtil
					.getSDPath("camera/img") + "camera_image_tmp.jpg");
			Uri uri = Uri.fromFile(file);

			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			
			activity.startActivityForResult(cameraintent, 3);
			mHeadImagePopupWindow.dismiss();
		}
			break;
		case R.id.selectFromLocation:
			// 选择本地图片
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			// Request code 2 matches the pager adapter's picker, so the activity's result handler
			// treats both the same way.
			activity.startActivityForResult(intent, 2);  
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.cancelBtn:
		{
			mHeadImagePopupWindow.dismiss();
		}
			break;
		}
	}

	
	
}
