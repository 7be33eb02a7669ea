/*
 * Shows a full-width popup that slides in from the bottom of the screen, with an inflated layout
 * as its content. A caller builds it from an Activity and a layout id, attaches one click listener
 * to chosen views in that layout by id, and then shows it anchored to any view of the window.
 */
package com.caldarex.goodteacher.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.caldarex.goodteacher.goodteacherui.R;

/**
 * 从屏幕底部滑出的选择窗口
 */
public class SlidePopupWindow extends PopupWindow {

	private View mMenuView;

	public SlidePopupWindow(Activity context, int layoutId) {
		super(context);
		mMenuView = context.getLayoutInflater().inflate(layoutId, null);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.popwindow_anim_style);
		// 有背景时点窗口外或按返回键可关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setListener(int[] ids, View.OnClickListener listener) {
		for (int id : ids) {
			// Each id must belong to the inflated layout, because findViewById returns null for an
			// unknown id and the call would then throw.
			mMenuView.findViewById(id).setOnClickListener(listener);
		}
	}

	public void show(View parent) {
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
