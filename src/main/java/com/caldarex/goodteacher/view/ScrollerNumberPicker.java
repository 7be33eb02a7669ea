/*
 * A vertical wheel picker over a list of strings that tracks its own scrollY. Item i sits in the
 * centre when scrollY is i * unitHeight. Dragging changes scrollY directly. Release either flings
 * through the Scroller or calls settle, and computeScroll calls settle again when the fling ends.
 * settle snaps to the nearest item, skipping empty strings when noEmpty is set, and reports
 * endSelect only once the wheel is aligned. selecting is reported whenever the centred index
 * changes. setData and setDefault move the wheel without any callback.
 */
package com.caldarex.goodteacher.view;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.caldarex.goodteacher.goodteacherui.R;

/**
 * 滚轮选择器: 上下拖动或快速滑动, 停下时中间一项为选中项
 */
public class ScrollerNumberPicker extends View {

	/**
	 * The list passed to setData is stored as is, so the caller's later changes show on the next
	 * draw.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private OnSelectListener onSelectListener;

	private int normalTextColor;
	private float normalTextSize;
	private int selectedTextColor;
	private float selectedTextSize;
	/**
	 * Height in pixels of one row. It also sets the scroll distance between neighbouring items.
	 */
	private int unitHeight;
	/**
	 * Number of rows shown, and with it the preferred height of unitHeight * itemNumber.
	 */
	private int itemNumber;
	private int lineColor;
	private int maskHeight;
	/**
	 * When true, settle steps over entries that are empty strings.
	 */
	private boolean noEmpty;
	/**
	 * When false, onTouchEvent consumes nothing, so the wheel cannot be moved by touch.
	 */
	private boolean isEnable;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private Paint maskPaint = new Paint();

	// 当前滚动位置, 第i项在中间时为 i * unitHeight
	private int scrollY = 0;
	/**
	 * The index last reported to selecting. It prevents repeated reports for the same item.
	 */
	private int lastSelecting = -1;
	/**
	 * The finger's previous y. Each ACTION_MOVE scrolls by the difference from it.
	 */
	private int lastY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	public interface OnSelectListener {
		/**
		 * Called once the wheel has stopped aligned on an item.
		 */
		public void endSelect(int id, String text);

		/**
		 * Called while moving, each time the centred item changes.
		 */
		public void selecting(int id, String text);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The defaults when attributes are absent are 14sp and 18sp text, 40dp rows, 3 visible
		// rows and 30dp fade masks.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalTextColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xff999999);
		normalTextSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, sp(14));
		selectedTextColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xff333333);
		selectedTextSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, sp(18));
		unitHeight = (int) a.getDimension(R.styleable.NumberPicker_unitHight, dp(40));
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 3);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xff5f67a6);
		maskHeight = (int) a.getDimension(R.styleable.NumberPicker_maskHight, dp(30));
		noEmpty = a.getBoolean(R.styleable.NumberPicker_noEmpty, true);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();

		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(dp(1));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	// 列表从最上一行排起, 只调用setData时选中的是显示的itemNumber行中间那一行(第itemNumber/2项)
	public void setData(ArrayList<String> data) {
		// A null list becomes an empty one, so the other methods never see null.
		dataList = data == null ? new ArrayList<String>() : data;
		scroller.forceFinished(true);
		// With itemNumber 3, the wheel centres index 1. A one-item list gives min(1, 0) = 0. An
		// empty list gives min(1, -1) = -1, which max turns into 0.
		scrollY = Math.max(0, Math.min(itemNumber / 2, dataList.size() - 1)) * unitHeight;
		// Syncing lastSelecting means the first drag does not report the item that is already
		// centred.
		lastSelecting = getSelected();
		invalidate();
	}

	// 设置选中项, 不回调endSelect
	public void setDefault(int index) {
		// An index out of range is ignored, and the current position is kept.
		if (index < 0 || index >= dataList.size()) {
			return;
		}
		scroller.forceFinished(true);
		scrollY = index * unitHeight;
		lastSelecting = index;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private int getSelected() {
		if (dataList.size() == 0) {
			return -1;
		}
		// The index switches at half a row. With unitHeight 40, scrollY 59 gives 1.475, which
		// rounds to 1, and scrollY 60 gives 1.5, which rounds to 2.
		int index = Math.round((float) scrollY / unitHeight);
		return Math.max(0, Math.min(index, dataList.size() - 1));
	}

	private int maxScrollY() {
		// The last item sits in the centre at the maximum. An empty list gives 0.
		return Math.max(0, dataList.size() - 1) * unitHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(unitHeight * itemNumber, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float centerY = height / 2f;
		int selected = getSelected();
		for (int i = 0; i < dataList.size(); i++) {
			// For a height of 120, unitHeight 40 and scrollY 40, centerY is 60, so item 0 is
			// centred at 20, item 1 at 60 and item 2 at 100.
			float itemCenter = centerY + i * unitHeight - scrollY;
			// Items more than one row outside the view are skipped.
			if (itemCenter < -unitHeight || itemCenter > height + unitHeight) {
				continue;
			}
			if (i == selected) {
				textPaint.setColor(selectedTextColor);
				textPaint.setTextSize(selectedTextSize);
			} else {
				textPaint.setColor(normalTextColor);
				textPaint.setTextSize(normalTextSize);
			}
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Subtracting the average of ascent and descent centres the glyphs vertically on
			// itemCenter, whatever the text size.
			canvas.drawText(dataList.get(i), width / 2f, itemCenter - (fm.ascent + fm.descent) / 2, textPaint);
		}
		// 选中区域上下两条线
		canvas.drawLine(0, centerY - unitHeight / 2f, width, centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, width, centerY + unitHeight / 2f, linePaint);
		// 上下渐隐遮罩
		if (maskHeight > 0) {
			// The gradients are rebuilt on each draw. They fade rows near the top and bottom
			// edges.
			maskPaint.setShader(new LinearGradient(0, 0, 0, maskHeight, 0xf0ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, maskHeight, maskPaint);
			maskPaint.setShader(new LinearGradient(0, height - maskHeight, 0, height, 0x00ffffff, 0xf0ffffff, Shader.TileMode.CLAMP));
			canvas.drawRect(0, height - maskHeight, width, height, maskPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch pass on when the picker is disabled or empty.
		if (!isEnable || dataList.size() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A scrolling parent stops intercepting, so the wheel keeps the whole gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up lowers y, which raises scrollY and brings later items to the
			// centre. The result is clamped to 0 through maxScrollY.
			scrollY = Math.max(0, Math.min(scrollY + lastY - y, maxScrollY()));
			lastY = y;
			notifySelecting();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Measures velocity in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			// The tracker is released at the end of each gesture, and a new one is obtained on the
			// next touch.
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > minFlingVelocity) {
				// An upward swipe has negative velocity, so it is negated to move scrollY forward.
				// A fling can stop between items, and computeScroll settles it afterwards.
				scroller.fling(0, scrollY, 0, -velocityY, 0, 0, 0, maxScrollY());
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// The same Scroller drives both flings and the snap started by settle.
			scrollY = scroller.getCurrY();
			notifySelecting();
			// When a fling ends, settle starts a snap. When the snap ends, scrollY equals the
			// target, so settle then reports endSelect instead of scrolling again.
			if (scroller.isFinished()) {
				settle();
			}
			invalidate();
		}
	}

	// 停到最近的一项, 停好后回调endSelect
	private void settle() {
		int index = getSelected();
		if (noEmpty) {
			index = nearestNotEmpty(index);
		}
		// The scroll position that centres the chosen index.
		int target = index * unitHeight;
		if (scrollY != target) {
			// A 200 ms snap. endSelect comes from the settle call that runs when this scroll
			// finishes.
			scroller.startScroll(0, scrollY, 0, target - scrollY, 200);
			invalidate();
		} else if (onSelectListener != null) {
			// Reached only when the wheel is already aligned, as when a slow release lands exactly
			// on an item.
			onSelectListener.endSelect(index, dataList.get(index));
		}
	}

	private int nearestNotEmpty(int index) {
		// Searches outward and prefers the lower index at equal distance. For ["a", "", "", "b"],
		// index 2 gives 3 and index 1 gives 0.
		for (int d = 0; d < dataList.size(); d++) {
			if (index - d >= 0 && !"".equals(dataList.get(index - d))) {
				return index - d;
			}
			if (index + d < dataList.size() && !"".equals(dataList.get(index + d))) {
				return index + d;
			}
		}
		// When every entry is empty, the index is returned unchanged.
		return index;
	}

	private void notifySelecting() {
		int index = getSelected();
		// Reports only real changes of the centred index. The index >= 0 check below skips the
		// empty-list case.
		if (index != lastSelecting) {
			lastSelecting = index;
			invalidate();
			if (onSelectListener != null && index >= 0) {
				onSelectListener.selecting(index, dataList.get(index));
			}
		}
	}
}
