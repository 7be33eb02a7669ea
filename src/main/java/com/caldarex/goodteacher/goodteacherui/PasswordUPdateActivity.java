/*
 * Changes the logged-in user's password. After local checks, it posts the session key with the old
 * and new password, and the handler turns the reply into a toast. On success, the new password
 * replaces both the stored one and the one held by the application, and the screen closes.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class PasswordUPdateActivity extends BaseActivity {
	private EditText formerEditText;	//旧密码
	private EditText newEditText;	//新密码
	private EditText againEditText;	//再次输入新密码
	/**
	 * Kept in a field because the handler needs it after the reply arrives, to save it.
	 */
	private String newPassword;
	private LoadingDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.password_update_activity);
		findViews();
	}

	private void findViews() {
		getTopTitle();
		setGoodTeacherTitle("修改密码");
		otherButton.setText(getString(R.string.determine));
		formerEditText = (EditText) findViewById(R.id.password_update_activity_former);
		newEditText = (EditText) findViewById(R.id.password_update_activity_newPassword);
		againEditText = (EditText) findViewById(R.id.password_update_activity_again_newPassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:	//提交修改
			String oldPassword = formerEditText.getText().toString().trim();
			newPassword = newEditText.getText().toString().trim();
			// The checks run in order: old password, new password, match, then network. Only the
			// first failing check shows an error, and the repeat field is compared after trimming
			// both sides.
			if (isTextEmpty(oldPassword)) {
				showError(formerEditText, getString(R.string.laoPasswordEmpty));
			} else if (isTextEmpty(newPassword)) {
				showError(newEditText, getString(R.string.passwordEmpty));
			} else if (!newPassword.equals(againEditText.getText().toString().trim())) {
				showError(againEditText, getString(R.string.passwordBUtong));
			} else if (NetworkUtil.isNetworkConnected(this)) {
				// The dialog is created only on this path, which is also the only path that sends
				// the request, so a reply to it finds the dialog set.
				mDialog = new LoadingDialog(this, getString(R.string.submitLoading));
				mDialog.ladingShow(34.0F);
				Map<String, String> map = new HashMap<String, String>();
				map.put("sessionKey", ((GoodTeacherApplication) getApplication()).sessionKey);
				map.put("oldPassword", oldPassword);
				map.put("newPassword", newPassword);
				HttpReq.httpPostRequest("http://api.example/gtapi/app/update_password", map, handler, this);
			} else {
				Shared.showToast(getString(R.string.networdError), this);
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
				// Dismissed before any parsing, so the dialog closes whatever the reply holds.
				mDialog.ladingDismess();
				Bundle data = msg.getData();
				if (data != null) {
					// state tells whether the request itself came back, and only then is
					// req_result parsed. A result of "false" means the server refused. The reason
					// sits in error_code inside data, which is itself a JSON string and is parsed
					// a second time.
					if (data.getString("state").equals("success")) {
						try {
							JSONObject json = new JSONObject(data.getString("req_result"));
							if (json.getString("result").equals("false")) {
								String errorCode = new JSONObject(json.getString("data")).getString("error_code");
								// Each listed code gets its own message, and any other code falls
								// back to the generic request-error toast.
								if (errorCode.equals("1000")) {
									Shared.showToast(getString(R.string.passwordErrorCode1000), PasswordUPdateActivity.this);
								} else if (errorCode.equals("1003")) {
									Shared.showToast(getString(R.string.passwordErrorCode1003), PasswordUPdateActivity.this);
								} else if (errorCode.equals("1006")) {
									Shared.showToast(getString(R.string.passwordErrorCode1006), PasswordUPdateActivity.this);
								} else if (errorCode.equals("1016")) {
									Shared.showToast(getString(R.string.passwordErrorCode1016), PasswordUPdateActivity.this);
								} else {
									Shared.showToast(getString(R.string.reqAbnormal), PasswordUPdateActivity.this);
								}
							} else {
								// 保存新密码，下次启动和聊天登录用
								LoginUser.saveUPdatePassword(newPassword, PasswordUPdateActivity.this);
								((GoodTeacherApplication) getApplication()).loginPassword = newPassword;
								Shared.showToast(getString(R.string.passwordSuccess), PasswordUPdateActivity.this);
								finish();
							}
						} catch (Exception e) {
						}
					} else {
						Shared.showToast(getString(R.string.reqAbnormal), PasswordUPdateActivity.this);
					}
				}
				break;
			}
			super.handleMessage(msg);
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
