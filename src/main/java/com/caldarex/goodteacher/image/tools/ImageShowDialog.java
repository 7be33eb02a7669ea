/*
 * Shows one image full-screen in a focusable PopupWindow with a black background, using a
 * PhotoView as the window's content. The image is loaded from the stored path through the caller's
 * ImageLoader and DisplayImageOptions. The constructor only stores its inputs. showPopupWindow
 * builds and shows the window, and dismissPop closes it, so dismissPop needs an earlier
 * showPopupWindow call, since popupWindow is null until then.
 */
package com.caldarex.goodteacher.image.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.goodteacherui.R;

import uk.co.senab.photoview.PhotoView;

public class ImageShowDialog {
	
	private PopupWindow popupWindow;
	private Activity activity = null;
	private String path = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	public ImageShowDialog(Activity activity,ImageLoader mImageLoader,DisplayImageOptions options,String path){
		this.activity = activity;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.path = path;
	}
	
	 public void showPopupWindow(){
		 	try {
		 		PhotoView mPhotoView = new PhotoView(activity);
		 		
		 		// Both dimensions fill the parent, and the final true makes the popup focusable,
		 		// so it takes touch and key input away from the activity below.
		 		popupWindow = new PopupWindow(mPhotoView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT, true);
				
				popupWindow.setAnimationStyle(R.style.MoreAnimation);
				ColorDrawable dw = new ColorDrawable(Color.BLACK);
				// A background drawable is set before setOutsideTouchable so that touches outside
				// the window and the back key can dismiss it.
				popupWindow.setBackgroundDrawable(dw);
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAtLocation(mPhotoView, Gravity.CENTER, 0, 0);
				
				// The image is requested only after the window is showing, so the PhotoView is
				// already attached when the loader sets its content.
				mImageLoader.displayImage(path, mPhotoView, options);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 
	public void dismissPop(){
		popupWindow.dismiss();
	}
}
