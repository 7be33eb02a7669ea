/*
 * Builds a loading view that shows message and displays it either in a Dialog or in a focusable
 * PopupWindow near the top of the screen, which the Back key closes. Each show method creates a
 * new popup or dialog. Its matching dismiss method acts on that object, so dismiss must run after
 * the matching show.
 */
package com.caldarex.goodteacher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldarex.goodteacher.goodteacherui.R;

public class LoadingDialog {

  
	private Dialog dialog = null;
	private Activity activity = null;
	private String message = "";
	private View view = null;
	private TextView textView = null;
	private PopupWindow popup = null;
	
	public LoadingDialog(Activity activity,String message){
		
		this.activity = activity;
		this.message = message;
		view = activity.getLayoutInflater().inflate(R.layout.loading, null);
		textView = (TextView)view.findViewById(R.id.loading_message);
		textView.setText(message);
			
		//点击键盘 事件
		view.setFocusable(true);
		// Focus in touch mode lets the view receive the Back key that showPopupWindow handles.
		view.setFocusableInTouchMode(true);
		

	}
	
	//显示
	public void showPopupWindow(){
		
		//点击键盘事件
		popup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setFocusable(true);
		popup.showAtLocation(view, Gravity.TOP, 0, 150);
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				switch(keyCode){
				// Back is consumed and closes the popup; any other key returns false and passes
				// on.
				case KeyEvent.KEYCODE_BACK:
					flag = true;
					dismessPopup();
					break;
				}
				return flag;
			}
		});
	}
	
	//隐藏
	public void dismessPopup(){
		popup.dismiss();
	}
	
	//显示
	public void ladingShow(float width){
        dialog = new Dialog(activity,R.style.MyDialogStyle);
        dialog.setContentView(view);
        dialog.show();

	}
	
	//隐藏
	public void ladingDismess(){
		
		dialog.dismiss();
	}
}
