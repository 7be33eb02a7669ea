/*
 * Collects a written comment and a star rating for one teacher and posts them to the server's
 * comment endpoint. findViews reads the teacher's name and user id from the launching Intent, sets
 * the title and brings up the soft keyboard after a delay. The title's other button checks the
 * text, then the rating, then requires application login state 2 before it sends the request with
 * the shared map. The reply reaches handler as message 100, and a true "result" there leads to
 * message 1, which returns RESULT_OK with "msg" set to "success" and closes the page.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpReq;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 家长端-老师个人主页-图标-写评论页面
 * @ClassName: TeacherWriteCommentActivity
 */
public class TeacherWriteCommentActivity extends BaseActivity {

	private EditText mEditText = null;//编辑内容
	private RatingBar mRatingBar = null;
	/**
	 * Created once in findViews and refilled by put on every submit, so a later submit overwrites
	 * every key it sets.
	 */
	private Map<String, String> map = null;
	private LoadingDialog mDialog = null;
	private String teacherName, teacherUserId;
	private String commentContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.teacher_write_comment_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:
			// Trimmed first, so text made only of spaces counts as empty.
			commentContent = mEditText.getText().toString().trim();
			if (isTextEmpty(commentContent)) {
				Shared.showToast(getResources().getString(R.string.toastTextEmpty), this);
			} else {
				// The cast drops the fraction: a rating of 3.5 sends 3, and 0.5 becomes 0 and is
				// rejected below.
				int ratintCount = (int) mRatingBar.getRating();
				Log.d("eee", "星" + ratintCount);
				if (ratintCount == 0) {
					Shared.showToast(getResources().getString(R.string.toastSelectRating), this);
				} else {
					// Only login state 2 may submit; any other value shows a hint and opens the
					// login screen.
					if (((GoodTeacherApplication) getApplication()).LOGIN_START == 2) {
						// Kept in a field so handler can dismiss it when the reply arrives.
						mDialog = new LoadingDialog(this, getResources().getString(R.string.submitDialog));
						mDialog.ladingShow(2);
						map.put("format", "json");
						map.put("star", String.valueOf(ratintCount));
						map.put("userId", teacherUserId);
						map.put("type", "3");
						map.put("body", commentContent);
						map.put("sessionKey", ((GoodTeacherApplication) getApplication()).sessionKey);
						HttpReq.httpPostRequest("http://teacher-api.example/gtapi/app/add_teach_comment_and_star", map, handler, this);
					} else {
						Shared.showToast(getResources().getString(R.string.loginHint), TeacherWriteCommentActivity.this);
						Shared.startLogin(TeacherWriteCommentActivity.this);
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	public void findViews() {
		map = new HashMap<String, String>();
		// The starting Intent must carry extras, because getExtras returns null when there are
		// none.
		teacherName = getIntent().getExtras().getString("teacherName");
		teacherUserId = getIntent().getExtras().getString("teacherUserId");
		getTopTitle();
		backButton.setVisibility(View.VISIBLE);
		setGoodTeacherTitle("给" + teacherName + "撰写评价");
		mRatingBar = (RatingBar) findViewById(R.id.teacher_write_comment_activity_rating);
		mEditText = (EditText) findViewById(R.id.teacher_write_comment_activity_content);
		Timer timer = new Timer();
		// The task runs once on the Timer's own thread and cancels the timer at the end, so the
		// thread ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
				timer.cancel();
			}
		}, 400); // 400毫秒后再弹出软键盘
	}

	/**
	 * 添加评论
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Dismissed before the reply is examined, so the dialog closes whatever the
				// outcome.
				mDialog.ladingDismess();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					try {
						if (bundle.getString("state").equals("success")) {
							JSONObject jsObject = new JSONObject(bundle.getString("req_result"));
							boolean isRes = jsObject.getBoolean("result");
							if (isRes) {
								Shared.showToast(getResources().getString(R.string.commentSuccessHint), TeacherWriteCommentActivity.this);
								// Success closes the page through message 1 rather than finishing
								// here.
								handler.sendEmptyMessage(1);
							}
						}
					} catch (Exception e) {
						// Any parse error, such as a missing "state" or "result" key, ends up
						// here.
						Shared.showToast(getResources().getString(R.string.submitError), TeacherWriteCommentActivity.this);
					}
				}
				break;
			case 1:
				Intent intent = new Intent();
				intent.putExtra("msg", "success");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
