/*
 * A ListView that sends a gesture to the SlideView row under the finger once that row asks for it,
 * and to the list otherwise. On each ACTION_DOWN it finds the touched row. From then on, every
 * event is first offered to that row's onRequireTouchEvent. The first time the row accepts, the
 * list receives a cancel so its own press and scroll handling stop.
 */
package com.caldarex.goodteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行为SlideView的列表: 手指下的行横向拖动时由该行处理, 其余交给ListView
 */
public class ListViewCompat extends ListView {

	/**
	 * The row touched at the last ACTION_DOWN, or null when that row is not a SlideView.
	 */
	private SlideView mFocusedItemView;
	/**
	 * Ensures the cancel is sent to the list only once per gesture.
	 */
	private boolean mSliding = false;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Both values reset at the start of every gesture.
			mFocusedItemView = null;
			mSliding = false;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// pointToPosition returns an adapter position, and subtracting the first visible
				// position turns it into a child index.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlideView) {
					mFocusedItemView = (SlideView) child;
				}
			}
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			if (!mSliding) {
				// 横向拖动开始: 列表和行内控件放弃这次触摸
				mSliding = true;
				// A copy carries the cancel, so the original event stays unchanged. The copy is
				// recycled right after use.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// While the row accepts events, the list itself never sees them.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
