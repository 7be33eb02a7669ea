/*
 * Shows an editable text screen prefilled from the "content" extra and titled with the
 * "courseTaskName" extra. The title-bar back button is relabelled as complete and returns the
 * edited text as "content" with RESULT_OK. The hardware back key only finishes, so the caller
 * receives RESULT_CANCELED with no data. A one-shot timer opens the soft keyboard after a delay of
 * 700 ms.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caldarex.goodteacher.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CreateCourseExplainActivity extends BaseActivity {

	// 编辑框
	private EditText editText = null;
	private String content;
	private TextView hintTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.create_course_explain);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			Intent intent = new Intent();
			intent.putExtra("content", editText.getText().toString());
			setResult(RESULT_OK, intent);
			CreateCourseExplainActivity.this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 监听用户按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// No setResult call is made here, so any edits are not passed back to the caller.
			finish();
			flag = true;
		}
		return flag;
	}

	private void findViews() {
		getTopTitle();
		backButton.setText(getString(R.string.complete));
		otherButton.setVisibility(View.GONE);

		// The caller must start this screen with extras. If getExtras() returns null, this line
		// throws.
		content = getIntent().getExtras().getString("content");

		editText = (EditText) findViewById(R.id.createc_course_explain_content);
		hintTextView = (TextView) findViewById(R.id.create_course_explain_hine);

		String courseTaskName = getIntent().getExtras().getString("courseTaskName");
		hintTextView.setText(courseTaskName);
		editText.setText(content);
		setGoodTeacherTitle(courseTaskName);
		editText.requestFocus();
		editText.setFocusable(true);

		// 延迟弹出软键盘
		final Timer timer = new Timer();
		// The task runs on the Timer's own background thread. Cancelling the timer inside the task
		// lets that thread end after the single run.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				// 弹出后结束计时线程
				timer.cancel();
			}
		}, 700);

	}

}
