/*
 * Signs a user in with phone number and password, then fetches the profile and avatar before
 * opening the teacher home screen. A login-button tap passes the agreement and empty-field checks,
 * then posts messages 1 and 2 to the handler, which show a loading dialog and send the sign-in
 * POST. The handler expects the reply back as message 100, carrying "state" and "req_result". On
 * success, session values go into the application object and LoginUser storage, and a
 * QueryUserInfo thread downloads profile and photo off the main thread. That thread then posts 4
 * and 5, which close the dialog and, through 3, open TeacherHomeActivity.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
 * 登入界面
 */

public class LoginActivity extends BaseActivity {

	private TextView reseTextView;
	private TextView serviceTextView;
	//手机号
	private EditText phoneNumEditText;
	//密码
	private EditText passwordEditText;
	/**
	 * These fields hold values parsed from the sign-in reply and are reused when the profile
	 * request is built.
	 */
	private String sessionKey;
	private String phoneNum; //手机号
	private String password; //密码
	private String userId;
	private String id;
	private String parentId;
	private boolean isComplete=false;
	private String roleId;
	private Button loginButton;	//登入按钮
	private ImageView headImageView=null;	//头像
	private LoadingDialog mDialog=null;
	protected ImageLoader imageLoader=null;
	private CheckBox mBox;
	/**********服务器接口中的参数**************************/
	private static final String Login_Format="format";//数据格式：json
	private static final String  Login_Phone="phone";//手机号
	private static final String  Login_Password="password";//密码
	private static final String  Login_DeviceId="deviceId";//设备号
	private static final String  Login_type="type";//固定值 android
	/**
	 * Reassigned for each request: first the sign-in form, later the userId/sessionKey pair handed
	 * to QueryUserInfo.
	 */
	private Map<String, String> map=null;
	private boolean isFirst=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login_activity);
		findViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:	//返回
			finish();
			break;
		case R.id.all_title_other:	//跳转到注册界面
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_activity_reset:	//重置按钮
			intent=new Intent();
			intent.setClass(LoginActivity.this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
			
		case R.id.login_activity_loginButton:	//登入按钮
			// Nothing is read or sent until the service agreement box is ticked.
			if(!mBox.isChecked()){
				Shared.showToast(getResources().getString(R.string.consentService), this);
			}else{
				// Trimmed, so leading or trailing spaces are never sent to the server.
				phoneNum=phoneNumEditText.getText().toString().trim();	//获得用户名
				password=passwordEditText.getText().toString().trim();	//获得密码
				
				if(isTextEmpty(phoneNum)){
					showError(phoneNumEditText, getResources().getString(R.string.phoneEmpty));
				}else if(isTextEmpty(password)){
					showError(passwordEditText, getResources().getString(R.string.passwordEmpty));
				}else{
					if(NetworkUtil.isNetworkConnected(getApplicationContext())){
						// Both go to the same handler in this order, so the loading dialog is
						// shown before the request is posted.
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(2);
					}else{
						Shared.showToast(getResources().getString(R.string.networdError), this);
					}
				}
			}
			break;
			
		case R.id.login_activity_service:	//服务协议
			intent=new Intent();
			intent.setClass(this, WebActivity.class);
			intent.putExtra("url", "http://www.teacher-app.example/userAgreementForMobile.php");
			intent.putExtra("titleName", "好老师服务协议");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void findViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.REGISTER_SUCCESS);
		// Paired with unregisterReceiver in onDestroy; the receiver closes this screen once
		// registration succeeds elsewhere.
		super.registerReceiver(receiver, filter);
		
		getTopTitle();
		otherButton.setVisibility(View.VISIBLE);
		Shared.isNetwordConnection(this);
		
		reseTextView=(TextView) findViewById(R.id.login_activity_reset);
		mBox=(CheckBox) findViewById(R.id.login_activity_service_check);
		serviceTextView=(TextView) findViewById(R.id.login_activity_service);
		phoneNumEditText=(EditText) findViewById(R.id.login_activity_phoneNum);
		passwordEditText=(EditText) findViewById(R.id.login_activity_Verification);
		loginButton=(Button) findViewById(R.id.login_activity_loginButton);
		headImageView=(ImageView) findViewById(R.id.login_activity_head);
		
		serviceTextView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		reseTextView.setOnClickListener(this);
		
		//初始化ImageLoader
		imageLoader=BitmapTools.initImageLoader(this, imageLoader, "test");
		// Both caches are emptied each time the screen is built, so no earlier cached image is
		// reused.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
	
	/**
	 * Created on the main thread, so messages posted from QueryUserInfo also run here on the UI
	 * thread. Codes: 1 shows the dialog, 2 sends the login, 3 opens home and finishes, 4 dismisses
	 * the dialog, 5 forwards to 3, and 100 is the sign-in reply.
	 */
	Handler handler=new Handler()
	{
		Intent intent = null;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A new dialog is built on every attempt; mDialog keeps only the latest, which
				// case 4 dismisses.
				mDialog = new LoadingDialog(LoginActivity.this, getResources().getString(R.string.loginToast));
				mDialog.ladingShow(1.0f);
				break;
			case 2:	//发起登入请求
				map=new HashMap<String, String>();
				map.put(Login_Format, "json");
				map.put(Login_Phone, phoneNum);
				map.put(Login_Password, password);
				// The device number goes with the fixed values "json" and "android" in the POST
				// form.
				map.put(Login_DeviceId, DeviceManage.getInstanc(getApplicationContext()).queryDeviceNum());
				map.put(Login_type, "android");
				HttpReq.httpPostRequest("http://teacher-app.example/gtapi/app/signIn", map, handler, LoginActivity.this);
				break;
			
			case 3:
				intent=new Intent();
				intent.setClass(LoginActivity.this, TeacherHomeActivity.class);
				
				startActivity(intent);
				finish();
				break;
			    
			case 4:
				if(mDialog!=null){
					mDialog.ladingDismess();
				}
				break;
			case 5:
				// Posting 3 behind the 4 queued just before makes the dialog close before the home
				// screen opens.
				handler.sendEmptyMessage(3);
				break;

			case 100:
				Bundle mBundle = msg.getData();
				if (mBundle != null) {
					String msgContent = mBundle.getString("state");
					if (msgContent.equals("success")) {	//发起登入请求成功
						try {
							JSONObject mJsonObject = new JSONObject(mBundle.getString("req_result"));
							// The flag is compared as a string, so any value other than "false" is
							// treated as success and parsed further.
							if(mJsonObject.getString("result").equals("false")){
								handler.sendEmptyMessage(4);
								Shared.showToast(getResources().getString(R.string.loginFail), LoginActivity.this);
								
							}else{
								String data= mJsonObject.getString("data");
								Log.d("ddd", "登录信息");
								mJsonObject=new JSONObject(data);
								sessionKey=mJsonObject.getString("sessionKey");
								userId=mJsonObject.getString("userId");
								isComplete=mJsonObject.getBoolean("isComplete");
								roleId=mJsonObject.getString("roleId");
								// Role "2" is refused: only a toast is shown and nothing is
								// stored.
								if(roleId.equals("2")){
									
									Shared.showToast(getString(R.string.logoError), LoginActivity.this);
									handler.sendEmptyMessage(4);
								}else{
									((GoodTeacherApplication)getApplication()).roleId=roleId;
									((GoodTeacherApplication)getApplication()).sessionKey=sessionKey;
									((GoodTeacherApplication)getApplication()).userId=userId;
									((GoodTeacherApplication)getApplication()).loginUserPhone=phoneNum;
									((GoodTeacherApplication)getApplication()).loginPassword=password;
									((GoodTeacherApplication)getApplication()).LOGIN_START=2;
									
									// The category object is read after the application fields are
									// set, so if it is missing the catch below reports an error
									// while those fields already hold the new session.
									String m= mJsonObject.getString("category");
									mJsonObject=new JSONObject(m);
									id=mJsonObject.getString("id");
									parentId=mJsonObject.getString("parentId");
									LoginUser.saveUserLoginInfo(phoneNum, password, sessionKey, userId, isComplete, roleId,id,parentId,LoginActivity.this);
									
									map=new HashMap<String, String>();
									map.put("userId", userId);
									map.put("sessionKey", sessionKey);
									// Runs on its own thread because it does blocking network and
									// file I/O.
									new QueryUserInfo(map).start();
								}
							}
					
						} catch (Exception e) {
							// Any JSON error, such as a missing key, closes the dialog and shows
							// the generic request error.
							handler.sendEmptyMessage(4);
							Shared.showToast(getResources().getString(R.string.reqAbnormal), LoginActivity.this);
						}
					}else if(msgContent.equals("error")){
						handler.sendEmptyMessage(4);
						Shared.showToast(getResources().getString(R.string.reqAbnormal), LoginActivity.this);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Replays a login-button click, going through the same checks as a user tap.
	 */
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			loginButton.performClick();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes this screen; other keys return false without reaching the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastActionConfig.REGISTER_SUCCESS)){
				finish();
			}	
		}
	};
	
	/**
	 * Blocking worker that fetches the profile and avatar, then hands control back to the handler.
	 */
	class QueryUserInfo extends Thread
	{
		Map<String, String> map=null;
		public QueryUserInfo(Map<String, String> map)
		{
			this.map=map;
		}
		
		@Override
		public void run() {
			try {
				// Appends userId and sessionKey as UTF-8 query parameters; if this throws
				// UnsupportedEncodingException, the outer catch swallows it and neither 4 nor 5 is
				// posted.
				String urlString=GetParamUtil.parseUrl("http://teacher-app.example/gtapi/app/get_user_info", map, "UTF-8");
				String result=HttpReq.doGet(urlString);
				// A null or empty reply skips parsing, but 4 and 5 are still posted, so login
				// still completes.
				if(result!=null&&!result.equals(""))
				{
					try {
						JSONObject mJsonObject=new JSONObject(result);
						boolean res=mJsonObject.getBoolean("result");
						if(res)
						{
								Log.d("ddd", "个人信息"+result);
								// The whole profile reply is stored, not just the data object.
								LoginUser.saveUserLoginInfo(result, LoginActivity.this);
								String photo=new JSONObject(mJsonObject.getString("data")).getString("photo");
								// The photo value is a path relative to the API base.
								URL myUrl=new URL("http://teacher-app.example/gtapi/"+photo);
								InputStream is=myUrl.openStream();
								Bitmap bitmap=BitmapFactory.decodeStream(is);
								is.close();
								if(bitmap!=null)
								{
									String path=SDCardUtil.getSDPath("portrait");
									path+="my.png";
									//有可用的存储路径时才保存头像
									if(!path.equals("")&&!path.equals("my.png"))
									{
										// The old avatar file is deleted before the new one is
										// written to the same path.
										SDCardUtil.delFile(path);
										BitmapTools.getInstance().saveBitmapFile(bitmap,path,false);
										Log.d("ddd", "图像保存完成:"+myUrl.toString());
									}
								}
						}						
					} catch (Exception e) {
						// Profile or image failures are only logged; control still reaches 4 and 5
						// below.
						Log.d("ddd", "出错"+e);
					}
				}
				// These are posted from the worker thread and handled on the main thread in this
				// order.
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(5);
			} catch (UnsupportedEncodingException e) {
				
			}
		}
	}
}
