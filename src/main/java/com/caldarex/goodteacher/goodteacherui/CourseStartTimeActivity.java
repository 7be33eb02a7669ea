/*
 * Lets the user choose a weekday and a start and end hour and minute on four scroll wheels, and
 * keeps each confirmed choice in the static list ToolUtils.courseList, which the ListView
 * displays. The wheel listeners store the chosen values in four string fields. The determine
 * button copies those fields, the weekday index and the same-time flag into selectMap, adds that
 * map to the list, and then replaces selectMap with a new map. The check box switches between
 * per-weekday entries and one "每天" entry, and clears the list each time it is toggled.
 * Long-pressing a row removes it after a confirm dialog, and both back paths finish with result
 * code 2.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.caldarex.goodteacher.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 课程时间设置：按星期选定课程的开始和结束时间
 */
public class CourseStartTimeActivity extends BaseActivity {
	/**
	 * 确定按钮
	 */
	private TextView determineButton;
	// 用户下一步行为按钮
	private Button nextButton;
	// 用户上一步行为按钮
	private Button previousButton;
	// 星期标题
	private TextView weekTextView;

	// 4个滚轮
	private ScrollerNumberPicker mNumberPicker1;
	private ScrollerNumberPicker mNumberPicker2;
	private ScrollerNumberPicker mNumberPicker3;
	private ScrollerNumberPicker mNumberPicker4;

	// 星期数组
	private String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	// 每天时间相同的开关
	private CheckBox checkBox = null;
	// 包含课程时间的ListView
	private ListView mListView = null;
	// 主控制步骤，用来控制星期几
	private int select = 1;
	// 课程时间的数据源
	private Map<String, String> selectMap = null;
	// 开始小时time
	private String startTime1 = "02";
	// 开始分钟time
	private String startTime2 = "01";
	// 结束小时
	private String endTime1 = "02";
	// 结束分钟
	private String endTime2 = "01";
	// 是否每天时间相同
	private String issametime = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.course_start_time_activity);
		// 找到所有的控件
		findViews();
	}

	/**
	 * Shared click handler for the arrow buttons, the confirm button and the title-bar back
	 * button, all identified by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮事件处理。
		case R.id.all_title_back:
			setResult(2);
			CourseStartTimeActivity.this.finish();
			break;
		case R.id.user_perfect_infol_activtiy_back:
			// In same-time mode the weekday index is left unchanged, so the label stays "每天".
			if (issametime.equals("1")) {
				weekTextView.setText("每天");
			} else {
				// Moving back wraps around the week, so select 0 (周日) becomes -1 and then 6 (周六).
				select--;
				if (select <= -1) {
					select = week.length - 1;
				}
				weekTextView.setText(week[select]);
			}
			break;
		case R.id.user_perfect_infol_activtiy_next:
			if (issametime.equals("1")) {
				weekTextView.setText("每天");
			} else {
				// Moving forward wraps the other way, so select 6 becomes 7 and then 0.
				select++;
				if (select > week.length - 1) {
					select = 0;
				}
				weekTextView.setText(week[select]);
			}
			break;
		case R.id.course_start_time_activity_determine:
			// 将所选定的课程时间载入selectMap中
			selectMap.put("startTime1", startTime1);
			selectMap.put("startTime2", startTime2);
			selectMap.put("endTime1", endTime1);
			selectMap.put("endTime2", endTime2);
			selectMap.put("issametime", issametime);
			// 星期序号以字符串形式保存
			selectMap.put("weekTime", String.valueOf(select));
			// In same-time mode the list holds at most one entry, at index 0. A later confirm
			// overwrites that entry instead of adding another.
			if (issametime.equals("1")) {
				selectMap.put("week", "每天");
				if (ToolUtils.courseList.size() > 0) {
					ToolUtils.courseList.set(0, selectMap);
				} else {
					ToolUtils.courseList.add(selectMap);

				}
			} else {
				selectMap.put("week", week[select]);
				// Per-weekday entries are always appended, so several entries for the same weekday
				// can build up.
				ToolUtils.courseList.add(selectMap);
			}
			// CreateCourseList reads the static list directly, so a fresh adapter is enough to
			// show the current contents.
			mListView.setAdapter(new CreateCourseList());
			// 为应对最后一个条item没有显示在屏幕当中的弊端，我将ListView移动到最下面，
			// 使得最后一个item显示到屏幕的最上面
			mListView.setSelection(mListView.getCount() - 1);
			// 新建selectMap，避免修改已加入列表的数据
			selectMap = new HashMap<String, String>();
			break;

		default:
			break;
		}
	}

	/**
	 * 监听返回键的事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, by returning true. All other keys return false.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			CourseStartTimeActivity.this.finish();
			flag = true;
		}
		return flag;
	}

	/**
	 * 找到所有的控件
	 */
	private void findViews() {
		// selectMap must exist before the first confirm click, because that handler writes into it
		// without a null check.
		selectMap = new HashMap<String, String>();

		getTopTitle();

		ArrayList<String> hours = getHours();
		ArrayList<String> minutes = getMinutes();

		setGoodTeacherTitle(getString(R.string.course_time_setting));

		determineButton = (TextView) findViewById(R.id.course_start_time_activity_determine);

		weekTextView = (TextView) findViewById(R.id.user_perfect_infol_activtiy_years);

		nextButton = (Button) findViewById(R.id.user_perfect_infol_activtiy_next);
		previousButton = (Button) findViewById(R.id.user_perfect_infol_activtiy_back);

		mNumberPicker1 = (ScrollerNumberPicker) findViewById(R.id.numberPicker1);
		mNumberPicker2 = (ScrollerNumberPicker) findViewById(R.id.numberPicker2);
		mNumberPicker3 = (ScrollerNumberPicker) findViewById(R.id.numberPicker3);
		mNumberPicker4 = (ScrollerNumberPicker) findViewById(R.id.numberPicker4);

		mListView = (ListView) findViewById(R.id.course_start_time_activity_listview);

		checkBox = (CheckBox) findViewById(R.id.course_start_time_activity_switch);

		otherButton.setVisibility(View.GONE);

		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		determineButton.setOnClickListener(this);

		// 设置文字
		weekTextView.setText(week[select]);

		// The start and end wheels share the same hour list ("01" to "24") and the same minute
		// list ("00" to "59").
		mNumberPicker1.setData(hours);
		mNumberPicker2.setData(minutes);
		mNumberPicker3.setData(hours);
		mNumberPicker4.setData(minutes);

		mNumberPicker1.setOnSelectListener(listener);
		mNumberPicker2.setOnSelectListener(listener2);
		mNumberPicker3.setOnSelectListener(listener3);
		mNumberPicker4.setOnSelectListener(listener4);

		// ToolUtils.courseList is static, so entries from an earlier visit are still there. On a
		// return visit, same-time mode is restored from the issametime flag of the first entry.
		if (ToolUtils.courseList == null) {
			ToolUtils.courseList = new ArrayList<Map<String, String>>();
		} else {
			if (ToolUtils.courseList.size() > 0) {
				mListView.setAdapter(new CreateCourseList());
				if (ToolUtils.courseList.get(0).get("issametime").equals("1")) {
					// This runs before the change listener is attached below, so restoring the
					// check box does not clear the saved list.
					checkBox.setChecked(true);
					issametime = "1";
					weekTextView.setText("每天");
				}
			}
		}
		/**
		 * 切换每天时间相同时清空已选的课程时间
		 */
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The list is cleared whichever way the box is toggled, so switching modes always
				// discards every saved entry.
				ToolUtils.courseList.clear();
				if (isChecked) {
					issametime = "1";
					weekTextView.setText("每天");
				} else {
					weekTextView.setText(week[select]);
					issametime = "0";
				}
				mListView.setAdapter(new CreateCourseList());
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(CourseStartTimeActivity.this);

				dialog.setTitle(getString(R.string.exitTitle));
				dialog.setMessage(getString(R.string.toastDel));

				dialog.setNegativeButton("取消", null);
				dialog.setNeutralButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// pos is the row that was long-pressed, captured when the dialog was
						// built. After the removal the list view is rebuilt so the remaining rows
						// shift up.
						ToolUtils.courseList.remove(pos);
						mListView.setAdapter(new CreateCourseList());
					}
				});
				dialog.show();

				return true;
			}

		});

	}

	// 获取小时
	private ArrayList<String> getHours() {
		// Values 1 to 24 are padded to two characters, so 5 becomes "05" and 12 stays "12".
		ArrayList<String> hours = new ArrayList<String>();
		String temp = null;
		for (int i = 1; i <= 24; i++) {
			if (i <= 9) {
				temp = "0" + String.valueOf(i);
			} else {
				temp = String.valueOf(i);
			}
			hours.add(temp);
		}

		return hours;
	}

	// 获取分钟
	private ArrayList<String> getMinutes() {
		ArrayList<String> minutes = new ArrayList<String>();
		String temp = null;
		// The same padding is applied to 0 to 59, so 0 becomes "00" and 7 becomes "07".
		for (int i = 0; i <= 59; i++) {
			if (i <= 9) {
				temp = "0" + String.valueOf(i);
			} else {
				temp = String.valueOf(i);
			}
			minutes.add(temp);
		}

		return minutes;
	}

	/**
	 * 当滚轮滚动的时候的数据接口
	 */
	ScrollerNumberPicker.OnSelectListener listener = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			// Only the final value after scrolling stops is kept. If a wheel is never scrolled,
			// its field keeps the initial "02" or "01".
			startTime1 = text;
		}

		@Override
		public void selecting(int id, String text) {
		}
	};

	ScrollerNumberPicker.OnSelectListener listener2 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			startTime2 = text;
		}

		@Override
		public void selecting(int id, String text) {

		}
	};

	ScrollerNumberPicker.OnSelectListener listener3 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			endTime1 = text;
		}

		@Override
		public void selecting(int id, String text) {

		}
	};

	ScrollerNumberPicker.OnSelectListener listener4 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			endTime2 = text;
		}

		@Override
		public void selecting(int id, String text) {

		}
	};

	/**
	 * The adapter holds no copy of the data. Every call reads ToolUtils.courseList, and the row
	 * position doubles as the item id.
	 */
	class CreateCourseList extends BaseAdapter {

		@Override
		public int getCount() {
			return ToolUtils.courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return ToolUtils.courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new row is inflated only when none is supplied.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.create_course_item, null);
			}
			LinearLayout mLinearLayout = (LinearLayout) convertView.findViewById(R.id.create_course_item_layout);
			TextView periodTextView = (TextView) convertView.findViewById(R.id.create_course_item_period);
			TextView time = (TextView) convertView.findViewById(R.id.create_course_item_time);

			periodTextView.setText(ToolUtils.courseList.get(position).get("week"));

			// Builds "start:start\t\t至\t\tend:end". For example, the strings "08", "30", "10",
			// "00" give "08:30", a gap with 至, then "10:00".
			time.setText(ToolUtils.courseList.get(position).get("startTime1") + ":"
					+ ToolUtils.courseList.get(position).get("startTime2") + "\t\t至\t\t"
					+ ToolUtils.courseList.get(position).get("endTime1") + ":"
					+ ToolUtils.courseList.get(position).get("endTime2"));
			return convertView;
		}

	}
}
