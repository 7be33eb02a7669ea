/*
 * Walks a user through a three-step password reset on one screen, reusing a single input field for
 * the phone number, the SMS code and then the new password. onClick checks the field and advances
 * progressType, while all network work goes through the Handler: message 1 sends the request held
 * in reqURL and map, message 100 carries the reply, 3 and 2 show and dismiss a loading dialog, and
 * 4 opens the teacher home screen. After a successful reset the returned session is stored, then a
 * QueryUserInfo thread fetches the profile and portrait before posting 2 and 4.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.device.DeviceManage;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.sdcard.SDCardUtil;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.utils.GetParamUtil;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码重置界面
 * 
 */
public class ResetPasswordActivity extends BaseActivity {
	/**
	 * progressType holds one of these three values; step 1 moves to 2 only when the code request
	 * succeeds, while 2 moves to 3 locally when the user types the code, with no server call.
	 */
	private static final String RESET_TYPE_PHONE = "1";
	private static final String RESET_TYPE_VERIFICATION = "2";
	private static final String RESET_TYPE_RESET = "3";
	private TextView phoneTextView;
	private EditText phoneEditText;
	private RelativeLayout submitLayout;
	private TextView submitTextView;
	private Button icon1;
	private Button icon2;
	private String progressType = RESET_TYPE_PHONE;
	/**
	 * Set when the phone number is submitted and cleared when any code reply arrives; the resend
	 * button icon2 sends a request only while it is true.
	 */
	private boolean isAgain = false;
	private String userPhone;
	private String phoneCode;
	private String newPassword;
	/**
	 * id and parentId come from the category object of the reset reply and are saved with the
	 * login info.
	 */
	private String id;
	private boolean isComplete;
	private String parentId;
	private String roleId;
	private String sessionKey;
	private String userId;
	// 服务器地址
	private String reqURL;
	// 信息框
	private LoadingDialog mDialog = null;
	// 请求参数
	private Map<String, String> map = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reset_password_activity);
		// 控件初始化
		findViewws();
	}

	/**
	 * Only warns when offline; the screen stays usable and onClick repeats the check before any
	 * request.
	 */
	@Override
	protected void onResume() {
		// 网络状态检查，为空通知用户设置网络
		if (!NetworkUtil.isNetworkConnected(ResetPasswordActivity.this)) {
			Shared.showToast(getString(R.string.networdError),
					ResetPasswordActivity.this);
		}
		super.onResume();
	}

	private void findViewws() {
		getTopTitleOrGoneRight();
		setGoodTeacherTitle("重置密码");
		map = new HashMap<String, String>();
		phoneTextView = (TextView) findViewById(R.id.reset_activity_phont_text);
		phoneEditText = (EditText) findViewById(R.id.reset_activity_phoneNum);
		submitLayout = (RelativeLayout) findViewById(R.id.reset_activity_layout_next);
		submitTextView = (TextView) findViewById(R.id.reset_activity_NextButton);
		// 显示输入手机号码的控件
		icon1 = (Button) findViewById(R.id.reset_password_activity_icon1);
		// 显示重发验证码的控件
		icon2 = (Button) findViewById(R.id.reset_password_activity_icon2);
		// 重新获取验证码
		icon2.setOnClickListener(this);
		// 下一步按钮
		submitLayout.setOnClickListener(this);
		// Back in the title bar closes the screen without sending anything.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Every click is turned away with a toast while offline. The same next button handles all
	 * three steps by branching on progressType.
	 */
	@Override
	public void onClick(View v) {
		// 网络状态检查，为空通知用户设置网络
		if (!NetworkUtil.isNetworkConnected(ResetPasswordActivity.this)) {
			Shared.showToast(getString(R.string.networdError),
					ResetPasswordActivity.this);
			return;
		}
		switch (v.getId()) {
		case R.id.reset_activity_layout_next:
			// 重置密码的第一步
			if (progressType.equals(RESET_TYPE_PHONE)) {
				// An empty field blocks the step; otherwise the UI switches to code entry before
				// the server replies, and progressType stays at step 1 until that reply succeeds.
				if (phoneEditText.getText().toString().equals("")) {
					phoneEditText.setError("请输入手机号");
				} else {
					// 设置用来显示的组件
					icon1.setBackgroundResource(R.drawable.icon_qrcode);
					phoneTextView.setVisibility(View.VISIBLE);
					isAgain = true;
					icon2.setBackgroundResource(R.drawable.icon_resent01);
					userPhone = phoneEditText.getText().toString();
					phoneTextView.setText("验证码短信已发送至" + userPhone);
					// 参数传入的map集合
					map.put("phone", userPhone);
					// 发送请求
					reqURL = "http://app.example/gtapi/app/get_reset_phone_code";
					// Message 1 issues a GET because progressType is not yet RESET; the resend
					// button reuses this map, which holds only phone.
					handler.sendEmptyMessage(1);
				}
			}
			// 重置密码的第二步
			else if (progressType.equals(RESET_TYPE_VERIFICATION)) {
				if (phoneEditText.getText().toString().equals("")) {
					phoneEditText.setError("请输入验证码");
				} else {
					// 设置用来显示的组件
					phoneCode = phoneEditText.getText().toString();
					phoneTextView.setVisibility(View.INVISIBLE);
					icon2.setVisibility(View.GONE);
					icon1.setBackgroundResource(R.drawable.icon_password);
					submitTextView.setText("重置");
					phoneEditText.setHint("请输入密码");
					phoneEditText.getText().clear();
					// Moving to step 3 sends nothing; the typed code is kept in phoneCode and is
					// checked by the server only inside the reset request.
					progressType = RESET_TYPE_RESET;
				}
			}
			// 重置密码的第三步
			else if (progressType.equals(RESET_TYPE_RESET)) {
				if (phoneEditText.getText().toString().equals("")) {
					phoneEditText.setError("请输入新密码");
				} else {
					// 发送请求
					reqURL = "http://app.example/gtapi/app/reset_password";
					newPassword = phoneEditText.getText().toString();
					// The loading dialog goes up first; message 2 removes it on failure, or after
					// QueryUserInfo finishes on success.
					handler.sendEmptyMessage(3);
					// 参数传入的map集合
					newPassword = phoneEditText.getText().toString();
					map.put("phone", userPhone);
					map.put("phoneCode", phoneCode);
					map.put("password", newPassword);
					map.put("deviceId", DeviceManage.getInstanc(this)
							.queryDeviceNum());
					// Sent as a POST because progressType is now RESET; map still holds phone from
					// step 1, overwritten here with the same value.
					handler.sendEmptyMessage(1);
				}
			}
			break;
		// 重新获取验证码
		case R.id.reset_password_activity_icon2:
			// isAgain is false before the first submit and again after any code reply, so taps at
			// those times do nothing.
			if (isAgain) {
				// 发送请求
				handler.sendEmptyMessage(1);
			}
			break;
		}
	}

	/**
	 * Created on the main thread, so UI updates and HttpReq dispatch all happen here in message
	 * order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case 1:
				// The HTTP method follows the current step, so a resend at step 1 is a GET and the
				// reset is a POST.
				if (progressType.equals(RESET_TYPE_RESET))
					HttpReq.httpPostRequest(reqURL, map, handler,
							ResetPasswordActivity.this);
				else
					HttpReq.httpGetRequest(reqURL, map, handler,
							ResetPasswordActivity.this);
				break;
			// The reply Bundle carries the requested url, a state string and the raw body under
			// req_result; the url decides which step the reply belongs to.
			case 100:
				data = msg.getData();
				if (data != null) {
					String reqUrl = data.getString("url");
					String state = data.getString("state");
					if (state.equals("success")) {
						JSONObject json;
						try {
							json = new JSONObject(data.getString("req_result"));
							String res = json.getString("result");
							// 密码找回
							if (reqUrl
									.equals("http://app.example/gtapi/app/get_reset_phone_code")) {
								// Any reply to the code request, good or bad, turns resending off.
								isAgain = false;
								// Error code 1009 gets its own message string and every other
								// failure shares a generic one; progressType stays at step 1, so
								// the next tap asks again.
								if (res.equals("false")) {
									JSONObject errorData = new JSONObject(
											json.getString("data"));
									if (errorData.getString("error_code")
											.equals("1009")) {
										Shared.showToast(
												getResources()
														.getString(
																R.string.createAccountPhoneError1009),
												ResetPasswordActivity.this);
									} else {
										Shared.showToast(
												getResources()
														.getString(
																R.string.getVerificationError),
												ResetPasswordActivity.this);
									}
								} else {
									// Success here is the only path from step 1 to step 2; the
									// field is cleared so it can take the code.
									icon2.setVisibility(View.GONE);
									phoneEditText.getText().clear();
									progressType = RESET_TYPE_VERIFICATION;
									phoneEditText.setHint("请输入验证码");
									Shared.showToast(
											getResources().getString(
													R.string.getVerificationSuccess),
											ResetPasswordActivity.this);
									submitTextView.setText("下一步,设置新密码");
								}
							} else if (reqUrl
									.equals("http://app.example/gtapi/app/reset_password")) {
								// data is parsed before result is checked, so a reply without data
								// falls into the catch below and shows the generic error.
								JSONObject userData = new JSONObject(
										json.getString("data"));
								// Codes 1007, 1010 and 1011 each have their own toast; any other
								// code only closes the dialog.
								if (res.equals("false")) {
									handler.sendEmptyMessage(2);
									String createErrorCode = userData
											.getString("error_code");
									if (createErrorCode.equals("1007")) {
										Shared.showToast("你的验证码错误",
												ResetPasswordActivity.this);
									} else if (createErrorCode
											.equals("1010")) {
										Shared.showToast(
												"你的手机号码已被管理员冻结，请联系管理员",
												ResetPasswordActivity.this);
									} else if (createErrorCode
											.equals("1011")) {
										Shared.showToast("手机号码还没有注册",
												ResetPasswordActivity.this);
									}
								} else {
									Shared.showToast("密码重置成功!",
											ResetPasswordActivity.this);
									// The new session is copied into GoodTeacherApplication fields
									// and saved through LoginUser, so the user ends up signed in
									// without a separate login.
									getApplicationContext().sendBroadcast(new Intent(
											BroadcastActionConfig.REGISTER_SUCCESS));
									sessionKey = userData
											.getString("sessionKey");
									userId = userData.getString("userId");
									isComplete = userData
											.getBoolean("isComplete");
									roleId = userData.getString("roleId");
									((GoodTeacherApplication) getApplication()).roleId = roleId;
									((GoodTeacherApplication) getApplication()).sessionKey = sessionKey;
									((GoodTeacherApplication) getApplication()).loginUserPhone = userPhone;
									((GoodTeacherApplication) getApplication()).loginPassword = newPassword;
									((GoodTeacherApplication) getApplication()).userId = userId;
									((GoodTeacherApplication) getApplication()).LOGIN_START = 2;
									// category is itself a JSON string and must be parsed again to
									// read id and parentId.
									String category = userData
											.getString("category");
									JSONObject userCategory = new JSONObject(
											category);
									id = userCategory.getString("id");
									parentId = userCategory
											.getString("parentId");
									LoginUser.saveUserLoginInfo(userPhone,
											newPassword, sessionKey, userId,
											isComplete, roleId, id, parentId,
											ResetPasswordActivity.this);

									// A fresh map replaces the reset parameters so the profile
									// query sends only userId and sessionKey; the loading dialog
									// stays up until the thread posts message 2.
									map = new HashMap<String, String>();
									map.put("userId",
											userId);									
									map.put("sessionKey",
											sessionKey);
									QueryUserInfo queryUserInfo = new QueryUserInfo(
											map);
									queryUserInfo.start();
								}
							}
						} catch (Exception e) {
							// Any parse failure, including a missing key, closes the dialog and
							// shows the request error.
							handler.sendEmptyMessage(2);
							Shared.showToast(getResources().getString(
									R.string.reqAbnormal),
									ResetPasswordActivity.this);
						}
					} else {
						handler.sendEmptyMessage(2);
						Shared.showToast(getResources().getString(
								R.string.reqAbnormal),
								ResetPasswordActivity.this);
					}
				}
				break;
			// Setting mDialog to null makes a second message 2 do nothing.
			case 2:
				if (mDialog != null) {
					// 移除等待框
					mDialog.ladingDismess();
					mDialog = null;
				}
				break;
			// Posted last by QueryUserInfo, after message 2, so the dialog is gone before this
			// screen finishes.
			case 4:
				// 获取了用户信息以后，跳转到主界面
				Intent intent = new Intent();
				intent.setClass(ResetPasswordActivity.this,
						TeacherHomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				mDialog = new LoadingDialog(ResetPasswordActivity.this,
						"密码重置中...");
				// 当加载的时候显示的等待框
				mDialog.ladingShow(3);
				break;

			}
			super.handleMessage(msg);
		};
	};

	// 将所需要的参数添加到map中并执行该线程， 获取当前用户信息
	class QueryUserInfo extends Thread {
		/**
		 * Holds the userId and sessionKey map built after the reset; the thread reads it once to
		 * build the query URL.
		 */
		Map<String, String> map = null;

		public QueryUserInfo(Map<String, String> map) {
			this.map = map;
		}

		/**
		 * Runs off the main thread because doGet and openStream block; it reports back only
		 * through handler messages.
		 */
		public void run() {
			try {
				// 通过本线程，获取用户信息
				String url = GetParamUtil.parseUrl(
						"http://app.example/gtapi/app/get_user_info", map,
						"UTF-8");
				String result = HttpReq.doGet(url);
				// A null or empty body skips all saving but still leads on to the home screen.
				if (result != null && !result.equals("")) {
					try {
						JSONObject re = new JSONObject(result);
						boolean b = re.getBoolean("result");
						if (b) {
							Log.d("ddd", "个人信息已获取");
							LoginUser.saveUserLoginInfo(result,
									ResetPasswordActivity.this);
							// The photo value is appended to the API base to form the download
							// URL.
							String photo = new JSONObject(re.getString("data"))
									.getString("photo");
							URL myUrl = new URL("http://app.example/gtapi/"
									+ photo);
							InputStream is = myUrl.openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							is.close();
							if (bitmap != null) {
								String path = SDCardUtil.getSDPath("portrait")
										+ "my.png";
								// Saving is skipped when getSDPath contributes no directory and
								// the path is just the file name.
								if (!path.equals("") && !path.equals("my.png")) {
									SDCardUtil.delFile(path);
									BitmapTools.getInstance().saveBitmapFile(bitmap,
											path, false);
									Log.d("ddd", "图像保存完成:" + myUrl.toString());
								}
							}
						}
					} catch (Exception e) {
						// Errors in parsing, download or saving are only logged, so the move to
						// the home screen below still happens.
						Log.d("ddd", "出错" + e);
					}
				}
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(4);
			} catch (UnsupportedEncodingException e) {
			}
		};
	}
	/**
	 * 重写onkeyDown 页面返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is reported as handled; other keys return false and are not
		// passed to the superclass.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		}
		return b;
	}

}
