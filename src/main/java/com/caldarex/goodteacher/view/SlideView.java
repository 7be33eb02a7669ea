/*
 * Lets a list row be dragged left to reveal a holder area next to its content. The parent list
 * passes each touch event to onRequireTouchEvent. That method decides once per gesture whether the
 * gesture is a horizontal drag, and while dragging it scrolls the row by up to the holder's width.
 * On release it snaps the row fully open or fully shut with a Scroller, which computeScroll
 * advances frame by frame. An optional listener hears when a drag starts and which state the row
 * settled in.
 */
package com.caldarex.goodteacher.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.caldarex.goodteacher.goodteacherui.R;

/**
 * 可左滑显示删除区域(holder)的列表行, 由ListViewCompat把横向拖动交给它
 */
public class SlideView extends LinearLayout {

	/**
	 * Status values given to OnSlideListener: START_SCROLL when a drag is first recognised, and
	 * OFF or ON when the release snaps the row shut or open.
	 */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private LinearLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	/**
	 * Per-gesture state, reset on every ACTION_DOWN. Once mVertical is set, the rest of that
	 * gesture is left to the list; once mDragging is set, the row owns the gesture.
	 */
	private int mDownX, mDownY, mLastX;
	private boolean mDragging = false;
	private boolean mVertical = false;

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	// 收起删除区域
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 处理ListViewCompat转来的触摸事件, 返回true表示该行正在横向拖动
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running snap, so the row stays where the finger caught it.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mDragging = false;
			mVertical = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (mVertical) {
					return false;
				}
				int deltaX = Math.abs(x - mDownX);
				int deltaY = Math.abs(y - mDownY);
				// Vertical wins ties. With a slop of 8, a move of 10 down and 10 across sets
				// mVertical.
				if (deltaY > mTouchSlop && deltaY >= deltaX) {
					mVertical = true;
					return false;
				}
				if (deltaX <= mTouchSlop || deltaX < deltaY) {
					return false;
				}
				mDragging = true;
				mLastX = x;
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
				}
			}
			// A finger moving left makes mLastX - x positive and scrolls the content left to show
			// the holder. With a holder 160 wide, scrollX 150 and a 30 px move, 180 is clamped to
			// 160.
			int scrollX = getScrollX() + mLastX - x;
			scrollX = Math.max(0, Math.min(scrollX, mHolder.getWidth()));
			scrollTo(scrollX, 0);
			mLastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// The row opens when it is dragged past half the holder. With a width of 160, scrollX
			// 81 opens to 160 and scrollX 80 closes to 0.
			int newScrollX = getScrollX() > mHolder.getWidth() / 2 ? mHolder.getWidth() : 0;
			smoothScrollTo(newScrollX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			return true;
		default:
			return mDragging;
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The snap lasts 3 ms per pixel, for example 480 ms for a 160 px snap.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
