/*
 * Shows a settings screen as a fixed list of seven labelled rows and acts on each row tap by its
 * position. findViews, called from onCreate, binds SetupAdapter and a click listener. Most rows
 * open another activity, one clears the image caches, one starts a version check over HTTP and one
 * logs the user out. The version check shows the loading dialog field, then hands handler to
 * HttpReq. The handler later dismisses that dialog, parses the JSON reply, and either shows a
 * toast or passes the download link and version name to InstallationApk.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.InstallationApk;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.caldarex.goodteacher.view.PullDownListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetingsActivity extends BaseActivity {
	/**
	 * Row labels in display order. Index i is also the case number in the click listener and in
	 * getView, so inserting or reordering entries changes which action and styling each row gets.
	 */
	public static final String[] set = { "个人信息", "教师资料", "修改密码",
			"清理缓存", "检查更新", "关于我们", "退出当前帐号" };

	private ImageLoader mImageLoader;
	private PullDownListView mListView = null;
	/**
	 * Created only in the version-check branch, and handler dismisses it on what 100, so a message
	 * of that kind must not arrive before that branch has run.
	 */
	private LoadingDialog dialog = null;
	/**
	 * Handles replies to the version check. A message with what 100 carries a Bundle whose state
	 * is success or error and, on success, the raw body under req_result; other what values go
	 * straight to super.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: 
				dialog.ladingDismess();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String msgContent = bundle.getString("state");
					if (msgContent.equals("success")) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(bundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");
							
							// A false result ends handling here. The toast says there is no new
							// version only when the body text holds both the code and the message
							// checked below; otherwise a generic request-error toast is shown.
							if (!res) {
								if (jsonObject.toString().contains("1033")
										&& jsonObject.toString().contains("you don't have new version yet")) {
									Shared.showToast(getString(R.string.noNewVersion),
											SetingsActivity.this);
								} else {
									Shared.showToast(getString(R.string.reqAbnormal), SetingsActivity.this);
								}
								break;
							}
							// On a true result, data holds a nested JSON string. Its downLink is
							// appended to the API base to form the full download address, which is
							// passed with versionName to the installer.
							String data = jsonObject.getString("data");
							JSONObject jsonObject1 = new JSONObject (data);
							String downloadPath = "http://api.example/gtapi/"+jsonObject1.getString("downLink");
							String versionName = jsonObject1.getString("versionName");
							InstallationApk.getInstance(SetingsActivity.this).updataVersion(downloadPath,versionName);
						} catch (Exception e) {
						}

					} else if (msgContent.equals("error")) {
						Shared.showToast(getString(R.string.reqAbnormal), SetingsActivity.this);
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setings_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Back finishes the screen and returns true to consume the event; every other key returns
	 * false, reporting it as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	private void findViews() {
		super.getTopTitleOrGoneRight();
		mListView = (PullDownListView) findViewById(R.id.setings_activity_listview);
		setGoodTeacherTitle(getString(R.string.setings));

		mListView.setAdapter(new SetupAdapter());
		// arg2 is the tapped position, matched against the indices of set.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				switch (arg2) {
				case 0:
					intent.setClass(SetingsActivity.this, UserInfoActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(SetingsActivity.this, TeacherDataListActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(SetingsActivity.this, PasswordUPdateActivity.class);
					startActivity(intent);
					break;
				case 3:
					// Clears both the memory and disc caches of the loader returned by
					// BitmapTools, then confirms with a toast.
					ImageLoader imageLoader = BitmapTools.initImageLoader(
							SetingsActivity.this, mImageLoader, "test");
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					Shared.showToast(getString(R.string.clearCache),
							SetingsActivity.this);
					break;
				case 4:

					// With no connection nothing happens: no dialog and no toast. The request
					// sends type 1 and the app's version name under the versionCode key.
					if (NetworkUtil.isNetworkConnected(SetingsActivity.this)) {
						try {
							dialog = new LoadingDialog(SetingsActivity.this,"版本检测中...");
							dialog.ladingShow(34);
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", "1");
							map.put("versionCode", ToolUtils.getVersionName(SetingsActivity.this));
							Log.d("ddd",ToolUtils.getVersionName(SetingsActivity.this));
							HttpReq.httpGetRequest(
									"http://api.example/gtapi/app/check_version", map, handler,
									SetingsActivity.this);
						} catch (Exception e) {
							
						}
					}
					break;
				case 5:
					intent.setClass(SetingsActivity.this, AboutActivity.class);
					startActivity(intent);
					break;
				case 6:

					// This local builder shadows the loading dialog field inside this case.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							SetingsActivity.this);
					dialog.setTitle(getString(R.string.exitTitle));
					dialog.setMessage(getString(R.string.exitMessage));

					dialog.setNegativeButton(getString(R.string.cancel), null);

					// Only the neutral button logs out; the negative button has no listener and
					// just closes the dialog.
					dialog.setNeutralButton(getString(R.string.determine),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Logout runs in this order: ask other pages to finish, clear
									// the image caches and stored login data, blank the
									// application's session fields and set LOGIN_START to 1, then
									// broadcast the connection update, stop the background
									// service, close this screen and open LoginActivity. Because
									// the fields are blanked before the broadcast, any receiver
									// that reads them then sees the cleared values.
									sendBroadcast(new Intent(BroadcastActionConfig.FINISH_PAGE));

									ImageLoader imageLoader = BitmapTools
											.initImageLoader(
													SetingsActivity.this,
													mImageLoader, "test");
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									LoginUser
											.clearLoginUserInfo(SetingsActivity.this);
									((GoodTeacherApplication) getApplication()).sessionKey = "";
									((GoodTeacherApplication) getApplication()).loginUserPhone = "";
									((GoodTeacherApplication) getApplication()).loginPassword = "";
									((GoodTeacherApplication) getApplication()).userId ="";
									((GoodTeacherApplication) getApplication()).LOGIN_START = 1;

									SetingsActivity.this
											.sendBroadcast(new Intent(
													BroadcastActionConfig.UPDATA_XMPP_CONNECTION));

									Intent intent = new Intent();
									intent.setClass(SetingsActivity.this,
											GoodTeacherService.class);
									SetingsActivity.this
											.stopService(intent);
									SetingsActivity.this.finish();

									Intent intent2 = new Intent();
									intent2.setClass(SetingsActivity.this,
											LoginActivity.class);
									startActivity(intent2);
								}
							});
					dialog.show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Adapter over set with one row per label and item id equal to position.
	 */
	class SetupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(int position, View view, ViewGroup parent) {
			// Row views are recycled, so the defaults below are set on every call before the
			// switch overrides them. Without this reset, a reused row would keep the colors and
			// arrow visibility of the row it last showed.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.setting_item, null);
			}

			LinearLayout mLayout = (LinearLayout) view
					.findViewById(R.id.setting_item_layout);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.setting_item_content);
			TextView nextTextView = (TextView) view
					.findViewById(R.id.setting_item_next);
			Log.d("ddd",">>"+set.length+"当前"+Integer.toString(position));
			contentTextView.setText(set[position]);
			nextTextView.setVisibility(View.VISIBLE);
			contentTextView.setTextColor(getResources().getColor(R.color.color_28282c));
			mLayout.setBackgroundResource(R.color.white);
			// Rows 0 and 1 get the accent color and the set_back background. Rows 2 and 3 hide the
			// arrow. Row 6, logout, is white text on red with no arrow. Rows 4 and 5 keep the
			// defaults.
			switch (position) {
			case 0:
				nextTextView.setVisibility(View.VISIBLE);
				contentTextView.setTextColor(Color.parseColor("#5F67A6"));
				mLayout.setBackgroundResource(R.drawable.set_back);
				break;
			case 1:
				nextTextView.setVisibility(View.VISIBLE);
				contentTextView.setTextColor(Color.parseColor("#5F67A6"));
				mLayout.setBackgroundResource(R.drawable.set_back);
				break;
			case 2:
				nextTextView.setVisibility(View.INVISIBLE);
				break;
			case 3:
				nextTextView.setVisibility(View.INVISIBLE);
				break;
			case 6:
				contentTextView.setTextColor(Color.WHITE);
				nextTextView.setVisibility(View.INVISIBLE);
				mLayout.setBackgroundColor(Color.RED);
				break;

			}
			return view;
		}
	}
}
