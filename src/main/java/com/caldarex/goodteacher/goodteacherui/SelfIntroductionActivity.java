/*
 * Edits one text field of the teacher's profile, chosen by the title passed in the starting
 * Intent: when the title equals the introduction string the description is edited, otherwise the
 * skill. On creation it loads the current profile through HttpRequest and fills the field, and the
 * save button posts the text to the matching endpoint. Replies come back through the
 * OnHttpRequestListener callbacks and are told apart by request name.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 自我介绍界面
 */
public class SelfIntroductionActivity extends BaseActivity implements
		OnHttpRequestListener {
	private String title;
	private LoadingDialog dialog = null;
	// 请求参数
	Map<String, String> map;
	private Map<String, String> userInfoMap;
	private HttpRequest httpRequest = null;
	private EditText editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.self_introduction);
		findViews();
	}

	private void findViews() {
		getTopTitle();
		// The Intent must carry extras with a title; it decides between description and skill for
		// both loading and saving.
		title = getIntent().getExtras().getString("title");
		otherButton.setText(getString(R.string.save));
		titleView.setText(getString(R.string.myIntroduce));
		editText = (EditText) findViewById(R.id.createc_course_explain_content);
		setGoodTeacherTitle(title);
		/** 将所需要的参数添加到map中 */
		map = new HashMap<String, String>();
		map.put("sessionKey",
				((GoodTeacherApplication) (getApplication())).sessionKey);
		map.put("userId", ((GoodTeacherApplication) getApplication()).userId);
		// roleId is sent as the fixed value 3 in every request on this screen.
		map.put("roleId", "3");
		editText.setHint(getString(R.string.writeContent) + title + "...");
		// 获取我的个人信息
		handler.sendEmptyMessage(1);
		// The Timer runs once, 400 ms later, on its own thread, and asks the input method to show
		// the keyboard for the field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 400);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		// The save button rebuilds map because a profile reply replaces it with parsed fields; the
		// dialog is created before the request, which requestSuccess relies on when it dismisses
		// it.
		case R.id.all_title_other:
			if (NetworkUtil.isNetworkConnected(SelfIntroductionActivity.this)) {
				dialog = new LoadingDialog(SelfIntroductionActivity.this,
						getString(R.string.submitLoading));
				dialog.ladingShow(1);
				/** 将所需要的参数添加到map中 */
				map = new HashMap<String, String>();
				map.put("sessionKey",
						((GoodTeacherApplication) (getApplication())).sessionKey);
				map.put("userId",
						((GoodTeacherApplication) getApplication()).userId);
				map.put("roleId", "3");
				// The same title test as in the loading code picks both the field name and the
				// endpoint.
				if (title.equals(getString(R.string.myIntroduce))) {
					map.put("description", editText.getText().toString());
					httpRequest = new HttpRequest("POST",
							"http://app.example/gtapi/app/change_introduction",
							"UPDATE_INTRODUCTION", map);
				} else {				
					map.put("skill", editText.getText().toString());
					httpRequest = new HttpRequest("POST",
							"http://app.example/gtapi/app/update_profile",
							"UPDATE_USER_PROFILE", map);
				}
				httpRequest.setOnRequestListener(this);
				httpRequest.runRequest();
			} else {
				Shared.showToast(getString(R.string.networdError),
						SelfIntroductionActivity.this);
			}
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is sent only from findViews and loads the profile under the request name
			// GET_USER_INFO.
			case 1:
				if (NetworkUtil.isNetworkConnected(SelfIntroductionActivity.this)) {
					httpRequest = new HttpRequest("GET",
							"http://app.example/gtapi/app/get_user_info",
							"GET_USER_INFO", map);
					httpRequest.setOnRequestListener(SelfIntroductionActivity.this);
					httpRequest.runRequest();
				} else {
					Shared.showToast(getString(R.string.networdError),
							SelfIntroductionActivity.this);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void requestError(String errorMsg, String requestName) {
		
		// dialog is null when only the initial profile load failed, so it is checked before
		// dismissing.
		if (dialog != null) {
			dialog.ladingDismess();
		}
		Shared.showToast(getString(R.string.reqAbnormal), this);
	}

	@Override
	public void requestSuccess(String res, String requestName, String url) {
		
		if (requestName.equals("GET_USER_INFO")) {
			// map is replaced by the parsed profile; a null or empty result leaves the field blank
			// for typing.
			map = JsonParse.getInstance().parseTeacherTeachingUserInfo(res);
			if (map != null && map.size() > 0) {
				if (title.equals(getString(R.string.myIntroduce))) {
					editText.setText(map.get("description"));
				} else {
					editText.setText(map.get("skill"));
				}
			}
		} else {
			// Any other request name is a save reply; the dialog exists here because onClick
			// creates it before saving.
			try {
				dialog.ladingDismess();
				JSONObject result = new JSONObject(res);
				boolean value = result.getBoolean("result");
				// On success the screen closes and QUERY_USER_INFO is broadcast so other screens
				// can reload the profile; a false result or an unparsable body only shows the
				// error toast and keeps the text.
				if (value) {
					finish();
					Shared.showToast(getString(R.string.uploadSuccess), this);
					//发送广播，通知个人个人信息被修改
					sendBroadcast(new Intent(BroadcastActionConfig.QUERY_USER_INFO));
				} else {
					Shared.showToast(getString(R.string.reqAbnormal), this);
				}
			} catch (Exception e) {
				Shared.showToast(getString(R.string.reqAbnormal), this);
			}
		}
	}
	/**
	 * 重写onkeyDown 页面返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving the typed text.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		}
		return b;
	}

}
