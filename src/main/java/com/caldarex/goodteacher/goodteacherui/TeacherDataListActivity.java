/*
 * Shows a fixed menu of six teacher-profile sections and opens the matching editing screen when a
 * row is tapped. SetupAdapter draws each row from the set array, and the click listener maps the
 * same row position to a target activity, so the array order and the switch cases must stay in
 * step.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.view.PullDownListView;

public class TeacherDataListActivity extends BaseActivity {

	private PullDownListView mListView = null;
	/**
	 * Row titles in display order; index i is both the text of row i and the case that onItemClick
	 * handles for it, and its length of six sets the row count.
	 */
	public static final String set[] = { "教师认证", "授课区域", "自我介绍", "教育背景", "工作经历", "教学心得" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setings_activity);
		findViews();
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	private void findViews() {
		getTopTitleOrGoneRight();
		mListView = (PullDownListView) findViewById(R.id.setings_activity_listview);
		setGoodTeacherTitle(getString(R.string.teacherData));
		mListView.setAdapter(new SetupAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				Intent intent = new Intent();
				// Rows 2 and 5 open the same SelfIntroductionActivity, told apart only by the
				// "title" extra; row 5 passes literal text equal to set[5] rather than a string
				// resource.
				switch (position) {
				case 0:
					intent.setClass(TeacherDataListActivity.this, TeacherAuthenticationActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(TeacherDataListActivity.this, TeachingAreaActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(TeacherDataListActivity.this, SelfIntroductionActivity.class);
					intent.putExtra("title", getString(R.string.myIntroduce));
					startActivity(intent);
					break;
				case 3:
					intent.setClass(TeacherDataListActivity.this, EducationalBackgroundActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(TeacherDataListActivity.this, WorkExperienceActivity.class);
					intent.putExtra("title", getString(R.string.workExperience));
					startActivity(intent);
					break;
				case 5:
					intent.setClass(TeacherDataListActivity.this, SelfIntroductionActivity.class);
					intent.putExtra("title", "教学心得");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	class SetupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always six rows, the length of set; positions 0 to 5 each have a case below.
			return set.length;
		}

		@Override
		public Object getItem(int position) {
			return set[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Reuses a recycled row view when given one and inflates a new one otherwise; either
			// way the text is reset for this position.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.setting_item, null);
			}
			TextView contentTextView = (TextView) view.findViewById(R.id.setting_item_content);
			contentTextView.setText(set[position]);
			return view;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
