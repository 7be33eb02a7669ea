/*
 * A ViewPager that catches the IllegalArgumentException its intercept check can throw during
 * multi-touch, and answers false instead.
 */
package com.caldarex.goodteacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager: 双指缩放时ViewPager会因手指下标越界抛异常, 这里吞掉
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not intercept this event, so it goes on to the
			// child.
			return false;
		}
	}
}
