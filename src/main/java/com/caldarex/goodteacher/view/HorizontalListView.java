/*
 * An AdapterView that creates one child for every adapter item, lays them out in a row, and
 * scrolls horizontally through the View scroll offset. onLayout computes mMaxX, which bounds
 * dragging, flinging and setSelection. dispatchTouchEvent feeds every event to a GestureDetector:
 * onScroll moves directly, and onFling starts the Scroller, which computeScroll advances frame by
 * frame. No data observer is registered, so the children change only when setAdapter is called
 * again.
 */
package com.caldarex.goodteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列adapter各项的列表, 左右拖动或快速滑动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * The largest allowed scrollX. It is 0 when all children fit in the view.
	 */
	private int mMaxX = 0;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// A new adapter starts scrolled back to the left edge.
		scrollTo(0, 0);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		// Selection is not tracked, so there is never a selected view.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Children are created for every item, so the child index equals the adapter position. The
		// scroll target is capped at mMaxX.
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(Math.min(child.getLeft() - getPaddingLeft(), mMaxX), 0);
		}
	}

	// 为adapter的每一项建一个子view
	private void fillViews() {
		// Each item gets a fresh view with no convertView, so a large adapter creates that many
		// views at once.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// Index -1 appends the child. Passing true skips a layout request per child, and
				// the single requestLayout below covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Each child is measured at its natural width unless it has a fixed width. The height is the
	 * tallest child plus vertical padding, resolved against the parent's constraint.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is measured exactly. WRAP_CONTENT and MATCH_PARENT are both negative,
			// so they fall into UNSPECIFIED and the child takes its natural width.
			int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingHeight, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The view's own width comes from the parent's spec, not from the children.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxHeight + paddingHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// For example, with children totalling 600 px, 10 px padding on each side and a 400 px
		// view, left ends at 610 and mMaxX = 610 + 10 - 400 = 220.
		mMaxX = Math.max(0, left + getPaddingRight() - (r - l));
		// Pulls the scroll back into range when the content shrank or the view grew.
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, even ones a child consumes. Because onDown returns true,
		// each gesture is reported as handled.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public void computeScroll() {
		// Steps a running fling. postInvalidate schedules the next frame, which calls this again
		// until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling that is still running.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// When the drag is mostly horizontal, the parent is told not to steal the rest of
				// the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which increases scrollX and
			// reveals items further right.
			int x = (int) (getScrollX() + distanceX);
			scrollTo(Math.max(0, Math.min(x, mMaxX)), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward fling has negative velocity but must increase
			// scrollX. The fling stays within 0 to mMaxX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			invalidate();
			return true;
		}
	};
}
