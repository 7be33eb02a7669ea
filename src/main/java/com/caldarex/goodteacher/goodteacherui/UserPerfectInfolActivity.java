/*
 * Collects a new teacher's profile (a cropped, rounded portrait, name, sex, birth year and usual
 * location), submits it to create the account, then fetches the user's info before opening the
 * teacher home screen. onCreate sets up map positioning and posts message 1 so the handler starts
 * locating. onClick steps the year, opens the image pickers and submits the form. onActivityResult
 * passes camera or gallery results into a crop request whose bitmap becomes the portrait.
 * Submission adds the form fields to the shared Shared.map, which earlier steps must have filled
 * (phone and password are read back from it later). The handler parses the reply, stores session
 * data on the application object and starts QueryUserInfo, which posts messages 2 and 3 to close
 * the dialog and leave.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.baidu.map.MapPositioning;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.sdcard.SDCardUtil;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.utils.GetParamUtil;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.caldarex.goodteacher.view.SlidePopupWindow;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 完善老师个人信息页面
 * 
 */
public class UserPerfectInfolActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private ImageView headImageView = null;
	private TextView backPageButton;
	private Button backButton, nextButton, determineButton = null;
	private EditText yearsTextView = null;
	/**
	 * sex starts as "1", matching radio0. The coordinates are kept as strings and set either by
	 * the positioning callback or by the location search result.
	 */
	private String name = null, sex = "1", myLongitude, myLatitude;// 性别，坐标
	private SlidePopupWindow mHeadImagePopupWindow = null;
	private TextView mapAddressTextView;
	private Bitmap bitmap = null;
	private EditText nameEditText;
	/**
	 * Year values from ToolUtils.getYears; curYearIndex points into this list.
	 */
	private List<Integer> mList = null;
	private RadioGroup mGroup = null;
	/**
	 * Kept between 0 and mList.size() - 1 by the back and next buttons.
	 */
	private int curYearIndex = 0;
	private LoadingDialog mDialog = null;
	private MapView mMapView = null;
	private BMapManager mBMapMan;
	private MapPositioning mapPositioning = null;
	private String myPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoodTeacherApplication app = (GoodTeacherApplication) this.getApplication();
		// The map manager lives on the application object and is created only when absent;
		// onDestroy destroys it and sets it back to null.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(GoodTeacherApplication.srtKey, new GoodTeacherApplication.MyGeneralListener());
		}
		setContentView(R.layout.user_perfect_infol_activity);
		findViews();
		mMapView = new MapView(this);
		// Must exist before message 1 is handled, because handler case 1 calls startPositioning on
		// it.
		mapPositioning = new MapPositioning(this, app.mBMapManager, mMapView, true);
		mapPositioning.setOnMyCurrentCoordinatesListener(new MapPositioning.positioningOver() {
			
			@Override
			public void myCurrentAddress(String city, String dateilAddress) {
				myPosition = dateilAddress;
				mapAddressTextView.setText(dateilAddress);
			}
			
			@Override
			public void currentCoordinates(double latitude, double longitude) {
				myLongitude = String.valueOf(longitude);
				myLatitude = String.valueOf(latitude);
			}
		});
		// Positioning is started through the handler, which first checks the network.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 找到布局中的所有控件
	 * 
	 */
	public void findViews() {
		getTopTitle();
		Shared.isNetwordConnection(this);
		setGoodTeacherTitle(getResources().getString(R.string.UserPerfectInfolTitle));
		backPageButton = (TextView) findViewById(R.id.all_title_back);
		backPageButton.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.INVISIBLE);
		mList = ToolUtils.getYears();
		mGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		backButton = (Button) findViewById(R.id.user_perfect_infol_activtiy_back);
		nextButton = (Button) findViewById(R.id.user_perfect_infol_activtiy_next);
		yearsTextView = (EditText) findViewById(R.id.user_perfect_infol_activtiy_years);
		determineButton = (Button) findViewById(R.id.user_perfect_info_activity_detail_determine);
		headImageView = (ImageView) findViewById(R.id.user_perfect_info_activity_head);
		mapAddressTextView = (TextView) findViewById(R.id.user_perfect_info_activity_map);
		nameEditText = (EditText)findViewById(R.id.user_perfect_info_activity_name);
		mapAddressTextView.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		determineButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backPageButton.setOnClickListener(this);
		mGroup.setOnCheckedChangeListener(this);
		mHeadImagePopupWindow = new SlidePopupWindow(this,
				R.layout.popup_selected_image1);
		// The popup's three button ids are routed to this activity's onClick.
		mHeadImagePopupWindow.setListener(new int[] { R.id.photograph,
				R.id.selectFromLocation, R.id.cancelBtn }, this);
	}

	/**
	 * 根据添加的事件进行对应的操作
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.user_perfect_infol_activtiy_back:
			// Decrement first, then undo it if it went negative. Example: at index 0, back gives
			// -1, which is reset to 0 and the text is left unchanged.
			curYearIndex--;
			if (curYearIndex>-1) {
				yearsTextView.setText(""+ String.valueOf(mList.get(curYearIndex)));
			}else{
				curYearIndex = 0;
			}
			break;
		case R.id.user_perfect_infol_activtiy_next:
			try {
				// Advances only while below the last index; with 60 years the index stops at 59.
				if (curYearIndex < mList.size() - 1) {
					curYearIndex++;
					yearsTextView.setText(""+ String.valueOf(mList.get(curYearIndex)));
				} 
			} catch (Exception e) {
			}
			
			break;
		case R.id.photograph:
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra("camerasensortype", 1);
			intent1.putExtra("autofocus", true);
			// The camera writes the full image to a fixed temp file; case 3 of onActivityResult
			// rebuilds the same path to crop it.
			File file = new File(SDCardUtil.getSDPath("camera/img")
					+ "camera_image_tmp.jpg");
			Uri uri = Uri.fromFile(file);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request codes used here: 1 location search, 2 gallery pick, 3 camera, 4 crop result.
			startActivityForResult(intent1, 3);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.selectFromLocation:
			Intent intent2 = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent2, 2);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.cancelBtn:
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.user_perfect_info_activity_head:
			mHeadImagePopupWindow.show(v);
			break;
		case R.id.user_perfect_info_activity_map:
			Intent intent =new Intent();
				intent.putExtra("state", true);
				intent.setClass(UserPerfectInfolActivity.this, LocationSearchActivity.class);
				startActivityForResult(intent, 1);
			break;
		case R.id.user_perfect_info_activity_detail_determine:
			// Checks run in order: portrait, then name, then address. bitmap is only set once a
			// crop result arrives.
			if (bitmap==null) {
				Shared.showToast(getResources().getString(R.string.head_hint), this);
				return;
			}
			name = nameEditText.getText().toString().trim();
			if (isTextEmpty(name)) {
				showError(nameEditText, getResources().getString(R.string.name_hint));
				return;
			}
			myPosition = mapAddressTextView.getText().toString().trim();
			// If the text still equals the placeholder address string, no location was chosen.
			if (myPosition.equals(getResources().getString(R.string.address))) {
				showError(mapAddressTextView, getResources().getString(R.string.position_hint));
				return;
			}
			if (NetworkUtil.isNetworkConnected(this)) {
				// A null Shared.map means the registration data from earlier screens is gone, so
				// this screen shows a toast and closes instead of submitting.
				if (Shared.map == null) {
					Shared.showToast(getResources().getString(R.string.createAccounts), UserPerfectInfolActivity.this);
					finish();
					return;
				}
				mDialog = new LoadingDialog(this, "帐号创建中...");
				mDialog.ladingShow(34.0F);
				// Points at the file saved when the crop result (code 4) arrives.
				Shared.map.put("photo", SDCardUtil.getSDPath("portrait") + "my.png");
				Shared.map.put("name", name);
				Shared.map.put("roleId", "3");
				Shared.map.put("sex", sex);
				Shared.map.put("skill", "");
				Shared.map.put("birthday", yearsTextView.getText().toString().trim());
				Shared.map.put("categoryIds", "534f78c757b04");
				// usuallyLocationY receives the longitude and usuallyLocationX the latitude. Both
				// stay null if no fix or search result came in.
				Shared.map.put("usuallyLocationY", myLongitude);
				Shared.map.put("usuallyLocationX", myLatitude);
				Shared.map.put("usuallyLocationInfo", myPosition);
				// The reply is handled in the handler's case 100, which reads "state" and
				// "req_result" from the message data.
				HttpReq.httpPostRequest("http://api.teacher-service.example/gtapi/app/create_account", Shared.map, handler,UserPerfectInfolActivity.this);
			}else{
				Shared.showToast(getResources().getString(R.string.networdError), this);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key. Any other key returns false and is not
		// passed to super.
		boolean m = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			m = true;
		}
		return m;
	}

	/**
	 * 根据跳转后的返回值对相关功能进行处理
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/**
		 * 获得经纬度
		 * 
		 */

		if (requestCode == 1) {
			// resultCode is not checked for code 1. A cancelled search leaves data null; the
			// exception is printed and the old values stay.
			try {
				myLatitude = data.getExtras().getString("myLatitude");
				myLongitude = data.getExtras().getString("myLongitude");
				myPosition =  data.getExtras().getString("myPosition");
				mapAddressTextView.setText(myPosition);
			} catch (Exception e) {
				System.out.println(e);
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// The camera result is used only with RESULT_OK, and the temp file path is rebuilt
			// from the same pieces as at capture.
			Uri uri = null;
			try {
				Log.d("eee", "进来");
				File temp = new File(SDCardUtil.getSDPath("camera/img")
						+ "camera_image_tmp.jpg");
				uri = Uri.fromFile(temp);
			} catch (Exception e) {
			}
			try {
				cropImage(UserPerfectInfolActivity.this, uri, 300, 300, 4);
			} catch (Exception e) {
				System.out.println(e);
			}

		} else if (requestCode == 2) {
			// Resolves the picked content URI to a file path through the DATA column, then crops
			// that file. A cancelled pick (null data) fails quietly inside the try.
			try {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String imagePath = cursor.getString(columnIndex);
				cursor.close();
				File file = new File(imagePath);
				Uri corp = Uri.fromFile(file);
				cropImage(UserPerfectInfolActivity.this, corp, 300, 300, 4);
			} catch (Exception e) {
			}
		} else if (requestCode == 4) {
			// The crop returns a small bitmap in the "data" extra because "return-data" is true.
			// It is rounded, shown, and saved as portrait/my.png, the path that submission sends.
			try {
				bitmap = data.getExtras().getParcelable("data");
				bitmap = BitmapTools.getInstance().toRoundCorner(bitmap);
				headImageView.setImageBitmap(bitmap);
				BitmapTools.getInstance().saveBitmapFile(bitmap,
						SDCardUtil.getSDPath("portrait") + "my.png", false);
			} catch (Exception e) {
			}
		}
		// The superclass is called after every branch, including unmatched request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用剪切图片
	 * 
	 * @param activity
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Activity activity, Uri uri, int outputX, int outputY,
			int requestCode) {
		// Implicit crop action. Both callers ask for 300x300 output with a 1:1 aspect and reply
		// under request code 4.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		// Asks for the bitmap inside the result intent rather than a written file; case 4 relies
		// on this.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 获取Handler对象,处理消息事件
	 * 
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Positioning starts only if the network is up, and there is no retry later.
			case 1://开启定位功能
				if (NetworkUtil.isNetworkConnected(UserPerfectInfolActivity.this)) {
					mapPositioning.startPositioning();
				}
				break;
			case 2://关闭dialog 
				// Closes the loading dialog created on submit.
				mDialog.ladingDismess();
				break;
			// Reached only after QueryUserInfo finishes following a successful creation.
			case 3:
				Shared.showToast(
						 getResources().getString(R.string.createAccountSuccess), UserPerfectInfolActivity.this);
				Intent intent = new Intent();
				intent.setClass(UserPerfectInfolActivity.this, TeacherHomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 100://处理帐号创建结果
				Bundle b = msg.getData();
				if (b != null) {
					String state = b.getString("state");
					// "result" is compared as the string "false"; any other value takes the
					// success branch.
					if (state.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(b.getString("req_result"));
							String res = jsonObject.getString("result");
							// The "data" object holds error_code on failure and the session fields
							// on success.
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
							if(res.equals("false")){//帐号创建失败
								handler.sendEmptyMessage(2);
								String createErrorCode = jsonObject2.getString("error_code");
								// Known error codes each map to their own toast; any other code
								// shows a generic failure message.
								if (createErrorCode.equals("1007")) {
									Shared.showToast(
											getResources().getString(R.string.createAccountVerificationError1007),
											UserPerfectInfolActivity.this);
								}else if(createErrorCode.equals("1009")){//手机号出错
									Shared.showToast(
											getResources().getString(R.string.createAccountPhoneError1009), UserPerfectInfolActivity.this);
								}else if(createErrorCode.equals("1008")){
									Shared.showToast(
											getResources().getString(R.string.createAccountMap1008), UserPerfectInfolActivity.this);
								}else{
									Shared.showToast(
											getResources().getString(R.string.create_accountErrror), UserPerfectInfolActivity.this);
								}
							}else{
								// Session values are stored on the application object, and phone
								// and password are read back from the registration map before it
								// is replaced.
								boolean isComplete = jsonObject2.getBoolean("isComplete");
								((GoodTeacherApplication) getApplication()).roleId = "3";
								((GoodTeacherApplication) getApplication()).sessionKey = jsonObject2.getString("sessionKey");
								((GoodTeacherApplication) getApplication()).userId = jsonObject2.getString("userId");
								((GoodTeacherApplication) getApplication()).loginUserPhone = Shared.map.get("phone");
								((GoodTeacherApplication) getApplication()).loginPassword = Shared.map.get("password");
								((GoodTeacherApplication) getApplication()).LOGIN_START = 2;
								// "category" is itself a JSON string; its id and parentId are
								// saved with the login info.
								String category = jsonObject2.getString("category");
								JSONObject jsonObject3 = new JSONObject(category);
								String id = jsonObject3.getString("id");
								String parentId = jsonObject3.getString("parentId");
								LoginUser.saveUserLoginInfo(((GoodTeacherApplication) getApplication()).loginUserPhone,
										((GoodTeacherApplication) getApplication()).loginPassword,
										((GoodTeacherApplication) getApplication()).sessionKey,
										((GoodTeacherApplication) getApplication()).userId,
										isComplete, "3", id, parentId,UserPerfectInfolActivity.this);
								// Other components can react to a finished registration through
								// this broadcast.
								UserPerfectInfolActivity.this.getApplicationContext().sendBroadcast(new Intent(BroadcastActionConfig.REGISTER_SUCCESS));
								// The map is replaced with only userId and sessionKey, which
								// become the query parameters for QueryUserInfo. The dialog stays
								// open until that thread posts message 2.
								Shared.map = new HashMap<String, String>();
								Shared.map.put("userId",((GoodTeacherApplication) getApplication()).userId);
								Shared.map.put("sessionKey",((GoodTeacherApplication) getApplication()).sessionKey);
								new QueryUserInfo(Shared.map).start();
							}
							
						} catch (Exception e) {
							// Any parse error or missing key closes the dialog and reports an
							// abnormal request.
							handler.sendEmptyMessage(2);
							Shared.showToast(
									getResources().getString(R.string.reqAbnormal), UserPerfectInfolActivity.this);
						}
					}else if (state.equals("error")) {
						// A transport-level failure closes the dialog the same way.
						handler.sendEmptyMessage(2);
						Shared.showToast(
								getResources().getString(R.string.reqAbnormal), UserPerfectInfolActivity.this);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// radio0 sets "1" and radio2 sets "0"; any other id leaves sex unchanged.
		switch (checkedId) {
		case R.id.radio0:
			sex = "1";//男
			break;
		case R.id.radio2:
			sex = "0";//女
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Clears and drops the shared registration map so later screens cannot reuse it.
		if (Shared.map!=null) {
			Shared.map.clear();
		}
		Shared.map = null;//清空数据
		// The map view is destroyed before its manager on the application object.
		mMapView.destroy();
		//防止内存泄露，这样可以回收内存
		GoodTeacherApplication app = (GoodTeacherApplication) this
				.getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		// The map view's pause and resume follow the activity lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Runs the user-info request and portrait download off the main thread. It talks back only by
	 * posting to handler.
	 */
	class QueryUserInfo extends Thread {
		Map<String, String> map = null;

		public QueryUserInfo(Map<String, String> map) {
			this.map = map;
		}

		@Override
		public void run() {
			try {
				// Builds a GET URL from the map entries, encoded as UTF-8.
				String strUrl = GetParamUtil.parseUrl("http://api.teacher-service.example/gtapi/app/get_user_info", map, "UTF-8");
				String result = HttpReq.doGet(strUrl);
				if (result!=null) {
					if (!result.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only when "result" is true: the raw reply is saved as login info,
							// and the photo path is fetched relative to the API base.
							boolean res = jsonObject.getBoolean("result");
							if (res) {
								Log.d("ddd", "个人信息"+result);
								LoginUser.saveUserLoginInfo(result, UserPerfectInfolActivity.this);
								String r = jsonObject.getString("data");
								JSONObject data = new JSONObject(r);
								String head_protrait = data.getString("photo");
								URL myUrl = new URL("http://api.teacher-service.example/gtapi/"+head_protrait);
								InputStream is = myUrl.openStream();
								Bitmap  bitmap= BitmapFactory.decodeStream(is);
								is.close();
								if (bitmap!=null) {
									String portraitPath = SDCardUtil.getSDPath("portrait") + "my.png";
									// Guards against an empty SD path: if getSDPath returns "",
									// the path is just "my.png" and nothing is written.
									if (!portraitPath.equals("") && !portraitPath.equals("my.png")) {
										SDCardUtil.delFile(portraitPath);
										BitmapTools.getInstance().saveBitmapFile(bitmap, portraitPath, false);
										Log.d("ddd", "图像保存完成:"+myUrl.toString());
									}
								}
							}
						} catch (Exception e) {
							// Download or parse failures are only logged; navigation still happens
							// below.
							Log.d("ddd", "出错"+e);
						}
					}
				}
				try {
					// Waits 1.5 seconds, then always closes the dialog and moves to the home
					// screen, whatever the request returned.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);//关闭dialog
				handler.sendEmptyMessage(3);//跳转到主页
			} catch (UnsupportedEncodingException e) {
			}
		}
	}
}
