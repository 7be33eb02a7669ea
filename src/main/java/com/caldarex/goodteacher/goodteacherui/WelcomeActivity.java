/*
 * Splash screen that, two seconds after creation, picks the next screen from the application's
 * login flag and the stored device number. Handler messages drive each step: 1 picks the route,
 * and 2, 5 and 7 open the login, teacher home or guide screen and finish. 10, 100 and 11 run a
 * version check that either shows an update dialog or goes back to message 1 after a second. The
 * shared Runnable only sends message 1; it is removed in message 1 and in onDestroy so a delayed
 * copy cannot route again. Each resume also starts the background service if it is absent, arms a
 * repeating alarm and reports to StatService.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.StatService;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.broadcast.AlarmReceiver;
import com.caldarex.goodteacher.device.DeviceManage;
import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.InstallationApk;
import com.caldarex.goodteacher.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	private String downloadPath;
	private String versionName;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 1:
				// Clears any pending runnable so routing runs once, even when message 1 came
				// another way, such as the dialog's cancel button.
				handler.removeCallbacks(runnable);
				DeviceManage manage = DeviceManage.getInstanc(WelcomeActivity.this);
				String devID = manage.queryDeviceNum();

				// With LOGIN_START equal to 1, the guide opens when no device number is stored and
				// login opens otherwise; any other value goes straight to the teacher home screen.
				// devID is read before getDeviceNumber is called.
				if (((GoodTeacherApplication) getApplication()).LOGIN_START == 1) {

					manage.getDeviceNumber();

					if (devID.equals("")) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(2);
					}

				} else {
					handler.sendEmptyMessage(5);
				}

				break;
			case 2:
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				finish();
				break;
			case 5:
				intent.setClass(WelcomeActivity.this, TeacherHomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 7:
				intent.setClass(WelcomeActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
				break;
			case 10:
				try {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("type", "1");
					maps.put("versionCode", ToolUtils.getVersionName(WelcomeActivity.this));
					Log.d("ddd", ToolUtils.getVersionName(WelcomeActivity.this));
					// Sends type and the app version name as query parameters, and passes this
					// handler so the request can report back to it.
					HttpReq.httpGetRequest("http://server.example/gtapi/app/check_version", maps, handler,
							WelcomeActivity.this);

				} catch (Exception e) {

				}
				break;

			case 11:
				AlertDialog.Builder dialog = new AlertDialog.Builder(WelcomeActivity.this);
				dialog.setMessage("版本号" + versionName);
				dialog.setTitle("版本更新");
				// Not cancelable, so the user must choose: cancel goes on to routing through
				// message 1, and update hands the link and version to InstallationApk.
				dialog.setCancelable(false);
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(1);
					}
				});
				dialog.setNeutralButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InstallationApk.getInstance(WelcomeActivity.this).updataVersion(downloadPath, versionName);
					}
				});
				dialog.show();
				break;

			
			case 100:
				Bundle msgBundle = msg.getData();

				// Expects "state" to be "success" or "error". With "success", "req_result" holds
				// JSON whose "result" flag chooses between an update described in "data" and a
				// reply with no new version.
				if (msgBundle != null) {
					String msgContent = msgBundle.getString("state");
					if (msgContent.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(msgBundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");

							if (res) {
								String data = jsonObject.getString("data");
								JSONObject jsonObject1 = new JSONObject(data);
								// downLink is joined to the API base to form the download address
								// shown to InstallationApk.
								downloadPath = "http://server.example/gtapi/" + jsonObject1.getString("downLink");
								versionName = jsonObject1.getString("versionName");
								handler.sendEmptyMessage(11);
							} else {
								// Only a reply containing both the 1033 code and the
								// no-new-version text goes on to routing; any other false result
								// schedules nothing.
								if (jsonObject.toString().contains("1033")
										&& jsonObject.toString().contains("you don't have new version yet")) {
									handler.postDelayed(runnable,1000);
								}

							}
						} catch (Exception e) {
							// A parse failure and an "error" state both resume routing after one
							// second.
							handler.postDelayed(runnable,1000);
						}

					} else if (msgContent.equals("error")) {
						handler.postDelayed(runnable,1000);
					}

				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.welcome_activity);

		initBaiduStatistics();
		handler.postDelayed(runnable, 2000);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean superResult = false;

		// Any back event, repeats included, finishes the splash; onDestroy then removes the
		// pending runnable.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			superResult = true;
		}

		return superResult;
	}

	/**
	 * 用来判断服务是否运行.
	 * 
	 * @param serviceName
	 *            判断的服务名字
	 * @param context
	 * @return true 在运行 false 不在运行
	 */
	public boolean isWorked(String serviceName, Context context) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 100 running services and compares each class name exactly, so serviceName
		// must be fully qualified.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动好老师服务
	 */

	private void startGoodTeacherService() {
		if (!this.isWorked("com.caldarex.goodteacher.service.GoodTeacherService", this)) {
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, GoodTeacherService.class);
			startService(intent);
			Log.d("ddd", "333222");
		} else {
			Log.d("ddd", "333");
		}
	}

	/**
	 * onResume中启动
	 **/
	@Override
	protected void onResume() {
		startGoodTeacherService();
		initAlarm();
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 启动本地定时器.
	 */
	public void initAlarm() {
		Intent serIntent = new Intent(WelcomeActivity.this, AlarmReceiver.class);
		serIntent.setAction("arui.alarm.action.goodteacher");
		// Request code 110 with flags 0 yields an equal PendingIntent on each resume, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(WelcomeActivity.this, 110, serIntent, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Fires once now and then every 15 * 1000 = 15000 ms of elapsed time, waking the device
		// when needed.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 15 * 1000, sender);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initBaiduStatistics() {
		// Runs in onCreate, so StatService is configured before the first StatService.onResume
		// call in onResume.
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setAppChannel(this, "QQ", true);
		StatService.setOn(this, 1);
		StatService.setDebugOn(true);
		StatUpdateAgent.setTestMode();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
