package com.caldarex.goodteacher.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodteacher.goodteacherui.R;

/**
 * 可下拉刷新的列表. 下拉头只画在列表上方, 不占adapter的位置, 点击位置即数据下标
 */
public class PullDownListView extends ListView {

	private View mHeadView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private float mStartY = -1;
	private int mPull = 0;

	public PullDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		setLastUpdated();
	}

	private void setLastUpdated() {
		mLastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void setPull(int pull) {
		mPull = pull;
		if (pull > 0) {
			mTipsTextView.setText(pull >= mHeadView.getMeasuredHeight() ? "松开刷新" : "下拉刷新");
			layoutHead();
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutHead();
	}

	private void layoutHead() {
		mHeadView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadView.layout(0, 0, mHeadView.getMeasuredWidth(), mHeadView.getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				int pull = (int) (ev.getY() - mStartY) / 2;
				if (pull > 0) {
					if (mPull == 0) {
						// 开始下拉: 列表放弃这次触摸
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					setPull(pull);
					return true;
				} else if (mPull > 0) {
					setPull(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mPull > 0) {
				if (mPull >= mHeadView.getMeasuredHeight()) {
					refresh();
				}
				setPull(0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 松开刷新: 按adapter当前数据重画列表
	private void refresh() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		setLastUpdated();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mPull > 0) {
			canvas.save();
			canvas.translate(0, mPull - mHeadView.getHeight());
			mHeadView.draw(canvas);
			canvas.restore();
			canvas.save();
			canvas.translate(0, mPull);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
