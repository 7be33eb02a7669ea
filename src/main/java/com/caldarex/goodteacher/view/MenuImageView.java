/*
 * An ImageView that tints its image while pressed and clears the tint on release.
 */
package com.caldarex.goodteacher.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 作按钮用的图片, 按下时变暗
 */
public class MenuImageView extends ImageView {

	public MenuImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// SRC_ATOP tints only where the image has pixels, so transparent areas stay clear.
			setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
