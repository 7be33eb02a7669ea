/*
 * Collects the phone, verification code and password for a new account. The code button sends a
 * GET carrying only the phone and reports the reply. The next button checks the three fields only
 * locally, then puts them and the device number into the static Shared map and opens the profile
 * screen. This screen stays underneath that one and closes itself when the REGISTER_SUCCESS
 * broadcast arrives. For that reason the receiver is registered at creation and dropped in
 * onDestroy.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.device.DeviceManage;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册界面：手机号、验证码、密码，下一步完善个人信息
 */
public class RegisterActivity extends BaseActivity {
	private EditText phoneEditText;
	private EditText verificationEditText;
	private EditText passwordEditText;
	private Button verificationButton;
	private RelativeLayout nextLayout;
	/**
	 * Read from the box again on each button press, so the code request and the next step each use
	 * whatever is typed at that moment.
	 */
	private String phone;
	// 请求参数
	private Map<String, String> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register_activity);
		findViews();
	}

	private void findViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.REGISTER_SUCCESS);
		// Paired with unregisterReceiver in onDestroy.
		super.registerReceiver(receiver, filter);

		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.createAccounts));
		phoneEditText = (EditText) findViewById(R.id.register_activity_phoneNum);
		verificationEditText = (EditText) findViewById(R.id.register_activity_Verification);
		passwordEditText = (EditText) findViewById(R.id.register_activity_password);
		verificationButton = (Button) findViewById(R.id.register_activity_in_time_sned_Verification_button);
		nextLayout = (RelativeLayout) findViewById(R.id.register_activity_layout_next);
		verificationButton.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.register_activity_in_time_sned_Verification_button:	//获取验证码
			phone = phoneEditText.getText().toString().trim();
			if (isTextEmpty(phone)) {
				showError(phoneEditText, getString(R.string.phoneEmpty));
			} else if (NetworkUtil.isNetworkConnected(this)) {
				// A fresh map is built for each request and holds only the phone.
				map = new HashMap<String, String>();
				map.put("phone", phone);
				HttpReq.httpGetRequest("http://app.example/gtapi/app/get_register_phone_code", map, handler, this);
			} else {
				Shared.showToast(getString(R.string.networdError), this);
			}
			break;
		case R.id.register_activity_layout_next:	//下一步，完善个人信息
			phone = phoneEditText.getText().toString().trim();
			String phoneCode = verificationEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();
			if (isTextEmpty(phone)) {
				showError(phoneEditText, getString(R.string.phoneEmpty));
			} else if (isTextEmpty(phoneCode)) {
				showError(verificationEditText, getString(R.string.Verification_hint));
			} else if (isTextEmpty(password)) {
				// The code is not checked with the server here, so whatever is typed goes on to
				// the next screen.
				showError(passwordEditText, getString(R.string.passwordEmpty));
			} else {
				// create_account 的参数，由完善个人信息界面补全后提交
				Shared.map = new HashMap<String, String>();
				Shared.map.put("phone", phone);
				Shared.map.put("phoneCode", phoneCode);
				Shared.map.put("password", password);
				Shared.map.put("deviceId", DeviceManage.getInstanc(this).queryDeviceNum());
				Intent intent = new Intent();
				intent.setClass(this, UserPerfectInfolActivity.class);
				// There is no finish here: the screen closes only on the registration broadcast,
				// so going back from the profile screen returns to the filled-in form.
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Bundle data = msg.getData();
				if (data != null) {
					if (data.getString("state").equals("success")) {
						try {
							JSONObject json = new JSONObject(data.getString("req_result"));
							// Error code 1009 gets its own message, and every other failure gets
							// the generic verification error. The reply's data field is a JSON
							// string that is parsed again.
							if (json.getString("result").equals("false")) {
								String errorCode = new JSONObject(json.getString("data")).getString("error_code");
								if (errorCode.equals("1009")) {
									Shared.showToast(getString(R.string.createAccountPhoneError1009), RegisterActivity.this);
								} else {
									Shared.showToast(getString(R.string.getVerificationError), RegisterActivity.this);
								}
							} else {
								Shared.showToast(getString(R.string.getVerificationSuccess), RegisterActivity.this);
								// Moves the cursor to the code box so the code just sent can be
								// typed.
								verificationEditText.requestFocus();
							}
						} catch (Exception e) {
						}
					} else {
						Shared.showToast(getString(R.string.reqAbnormal), RegisterActivity.this);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	//注册完成后关闭本界面
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.REGISTER_SUCCESS)) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
}
