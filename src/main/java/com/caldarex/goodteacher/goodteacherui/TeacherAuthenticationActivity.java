/*
 * Lets a teacher view and upload ID-card photos (front and back) and up to four certificate photos
 * for authentication. On creation the handler receives message 4, which sends a GET for the
 * current auth info. requestSuccess passes the response to a ParseAuth thread, which stores the
 * parsed TeacherAuth in mAuth and posts message 5 to fill the six image slots and status labels.
 * Tapping a slot records its number in requestCode and opens a camera/gallery popup;
 * onActivityResult resolves the picked file, shows it and uploads it at once through
 * httpPostRequest. The title's other button re-sends both ID sides together.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.TeacherAuth;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.view.SlidePopupWindow;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 老师认证Activity
 */
public class TeacherAuthenticationActivity extends BaseActivity implements
		OnHttpRequestListener {
	/** 从相册选择字符串标识 */
	private static final String SELECT_PHOTO = "photo";
	/** 拍照字符串标识 */
	private static final String SELECT_CAMERA = "camera";
	/** ConnectionParams参数集合 */
	private Map<String, String> map = null;
	/** 当前选择的图片位置标识 */
	private int requestCode = 0;
	/** 关于异步加载图片的操作对象 */
	private FinalBitmap fpBitmap = null;
	/** 老师认证信息对象 */
	private TeacherAuth mAuth;
	/** 加载框 */
	private LoadingDialog loadingDialog = null;
	/** 异步Http请求对象 */
	private HttpRequest mHttpRequest = null;
	/** 弹出popupWindow窗口 */
	private SlidePopupWindow mHeadImagePopupWindow = null;
	/**
	 * Status labels over slots 1–6. Message 5 makes them visible and sets "已通过" when the server
	 * status is not "0"; a freshly picked image only makes its label visible.
	 */
	private TextView front, backTextView, certificate1, certificate2,
			certificate3, certificate4;
	/** imageView控件 */
	private ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5, imageView6;
	/** 图片名字 */
	private String filename;
	/** 文件操作类 */
	private File file;
	/** final Http*/
	private FinalHttp fp;
	/** 选择类别 */
	private String selectType;
	/**
	 * Local file paths picked in this session, indexed by slot number; imagePath1 and imagePath2
	 * gate the complete button.
	 */
	private String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5,
			imagePath6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViews looks up any view by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_authentication_activity);
		findViews();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void findViews() {
		getTopTitle();
		map = new HashMap<String, String>();
		setGoodTeacherTitle(getString(R.string.teacherAuthentication));
		otherButton.setText(getString(R.string.complete));
		certificate1 = (TextView) findViewById(R.id.teacher_authentication_certificate1);
		certificate2 = (TextView) findViewById(R.id.teacher_authentication_certificate2);
		certificate3 = (TextView) findViewById(R.id.teacher_authentication_certificate3);
		certificate4 = (TextView) findViewById(R.id.teacher_authentication_certificate4);
		front = (TextView) findViewById(R.id.teacher_authentication_front);
		backTextView = (TextView) findViewById(R.id.teacher_authentication_back);
		imageView1 = (ImageView) findViewById(R.id.teacher_authentication_image1);
		imageView2 = (ImageView) findViewById(R.id.teacher_authentication_image2);
		imageView3 = (ImageView) findViewById(R.id.teacher_authentication_image3);
		imageView4 = (ImageView) findViewById(R.id.teacher_authentication_image4);
		imageView5 = (ImageView) findViewById(R.id.teacher_authentication_image5);
		imageView6 = (ImageView) findViewById(R.id.teacher_authentication_image6);
		// All six slots share this activity's onClick, which tells them apart by view id.
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);
		imageView6.setOnClickListener(this);
		// 查询老师认证信息
		handler.sendEmptyMessage(4);
		// 初始化弹出照片选择框窗口
		mHeadImagePopupWindow = new SlidePopupWindow(this,
				R.layout.popup_selected_image1);
		// 为弹出照片选择框的三个按钮添加监听事件
		mHeadImagePopupWindow.setListener(new int[] { R.id.photograph,
				R.id.selectFromLocation, R.id.cancelBtn }, this);
		// FinalBitmap shows the loading placeholder while an image loads and the failure image if
		// it fails; it is used for both local file URIs and server image paths.
		fpBitmap = FinalBitmap.create(this);
		fpBitmap.configLoadingImage(R.drawable.defaultpic);
		fpBitmap.configLoadfailImage(R.drawable.image_failed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			this.finish();
			break;
		case R.id.all_title_other:
			try {
				// Both ID paths are set only in onActivityResult, so images shown from the server
				// by message 5 do not satisfy this check; both sides must be picked again in this
				// session.
				if (imagePath1 != null && !imagePath1.equals("")
						&& imagePath2 != null && !imagePath2.equals("")) {
					// httpPostRequest dismisses this dialog and shows its own, so only one stays
					// on screen.
					loadingDialog = new LoadingDialog(
							TeacherAuthenticationActivity.this,
							getString(R.string.UPloadFile));
					loadingDialog.ladingShow(1.0f);
					AjaxParams params = new AjaxParams();
					params.put(
							"sessionKey",
							((GoodTeacherApplication) getApplication()).sessionKey);
					params.put("citizenidFrontSide", new File(imagePath1));
					params.put("citizenidBackSide", new File(imagePath2));
					// Both sides go in one request to the add endpoint, unlike the per-side change
					// uploads in onActivityResult.
					httpPostRequest(
							"http://api.teacher-service.example/gtapi/app/add_auth_citizenid",
							params);
				} else {
					Shared.showToast(getString(R.string.dataNoComplete), this);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.photograph:
			// 调用相机拍照
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to <external storage>/teacher/camera/img/<filename>, e.g.
			// "12345.jpg". onActivityResult rebuilds the same path from this field, so it must not
			// change between launch and result.
			filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/teacher/camera/img", filename)));
			// requestCode holds the slot number set when the slot was tapped, so the result comes
			// back tagged with the slot.
			startActivityForResult(intent, requestCode);
			// selectType tells onActivityResult whether to rebuild the camera path or query the
			// gallery URI.
			selectType = SELECT_CAMERA;
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.selectFromLocation:
			// 从相册中获取图片
			Intent intent1 = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent1, requestCode);
			selectType = SELECT_PHOTO;
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.cancelBtn:
			mHeadImagePopupWindow.dismiss();
			break;
		// Slots map to request codes: 1 ID front, 2 ID back, 3–6 certificates 1–4.
		case R.id.teacher_authentication_image1:
			mHeadImagePopupWindow.show(v);
			requestCode = 1;
			break;
		case R.id.teacher_authentication_image2:
			mHeadImagePopupWindow.show(v);
			requestCode = 2;
			break;
		case R.id.teacher_authentication_image3:// 资格证书1
			mHeadImagePopupWindow.show(v);
			requestCode = 3;
			break;
		case R.id.teacher_authentication_image4:// 资格证书2
			mHeadImagePopupWindow.show(v);
			requestCode = 4;
			break;
		case R.id.teacher_authentication_image5:// 资格证书3
			mHeadImagePopupWindow.show(v);
			requestCode = 5;
			break;
		case R.id.teacher_authentication_image6:// 资格证书4
			mHeadImagePopupWindow.show(v);
			requestCode = 6;
			break;
		}
	}

	/**
	 * 重写onKeyDown，返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 处理选择的图片并上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The whole method sits in one try. A cancelled gallery pick gives null data, so
		// data.getData() throws and the catch ends the method with nothing uploaded.
		try {
			String filePath = null;
			// 如果是选择的相机获取图片
			if (selectType.equals(SELECT_CAMERA)) {
				// The camera intent returns no path of its own, so the path is rebuilt from the
				// stored filename.
				filePath = Environment.getExternalStorageDirectory().getPath()
						+ "/teacher/camera/img/" + filename;
			} else if (selectType.equals(SELECT_PHOTO)) {
				// 如果是选择的本地照片
				Uri uri = data.getData();
				// The gallery returns a content URI; its MediaStore DATA column holds the
				// file-system path that the upload needs.
				Cursor cursor = this.getContentResolver().query(uri, null,
						null, null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
			}
			file = new File(filePath);
			// A cancelled camera shot never writes the file, so this check ends the method without
			// showing or uploading anything.
			if (!file.exists()) {
				return;
			}
			String uploadUrl = null;
			AjaxParams params = new AjaxParams();
			params.put(
					"sessionKey",
					((GoodTeacherApplication) getApplication()).sessionKey);
			// This requestCode is the method parameter, which shadows the field; it equals the
			// slot number passed to startActivityForResult.
			switch (requestCode) {
			case 1:
				// Each ID side uploads alone to the change endpoint, carrying only its own side's
				// file.
				uploadUrl = "http://api.teacher-service.example/gtapi/app/change_auth_citizenid";
				imagePath1 = filePath;
				fpBitmap.display(imageView1, Uri.fromFile(file).toString());
				params.put("citizenidFrontSide", file);
				front.setVisibility(View.VISIBLE);
				break;
			case 2:
				uploadUrl = "http://api.teacher-service.example/gtapi/app/change_auth_citizenid";
				imagePath2 = filePath;
				fpBitmap.display(imageView2, Uri.fromFile(file).toString());
				params.put("citizenidBackSide", file);
				backTextView.setVisibility(View.VISIBLE);
				break;
			case 3:
				imagePath3 = filePath;
				fpBitmap.display(imageView3, Uri.fromFile(file).toString());
				params.put("image", file);
				// Certificate slot n (3–6) maps to index n-3 of the server list. If that index
				// exists, its id goes to the change endpoint; otherwise the add endpoint is used.
				// Example: with a list of size 2, slot 4 (index 1) changes entry 1, while slot 5
				// (index 2) adds.
				if (mAuth != null && mAuth.getCertificateList() != null
						&& mAuth.getCertificateList().size() > 0) {
					String fileid = mAuth.getCertificateList().get(0).get("id");
					params.put("userAuthCertificateId", fileid);
					uploadUrl = "http://api.teacher-service.example/gtapi/app/change_auth_certificate";
				} else {
					uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
				}
				certificate1.setVisibility(View.VISIBLE);
				break;
			case 4:
				imagePath4 = filePath;
				fpBitmap.display(imageView4, Uri.fromFile(file).toString());
				params.put("image", file);
				if (mAuth != null && mAuth.getCertificateList() != null
						&& mAuth.getCertificateList().size() > 0) {
					if (mAuth.getCertificateList().size() > 1) {
						String fileid = mAuth.getCertificateList().get(1)
								.get("id");
						params.put("userAuthCertificateId", fileid);
						uploadUrl = "http://api.teacher-service.example/gtapi/app/change_auth_certificate";
					} else {
						uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
					}
				} else {
					uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
				}
				certificate2.setVisibility(View.VISIBLE);
				break;
			case 5:
				imagePath5 = filePath;
				fpBitmap.display(imageView5, Uri.fromFile(file).toString());
				params.put("image", file);
				if (mAuth != null && mAuth.getCertificateList() != null
						&& mAuth.getCertificateList().size() > 0) {
					if (mAuth.getCertificateList().size() > 2) {
						String fileid = mAuth.getCertificateList().get(2)
								.get("id");
						params.put("userAuthCertificateId", fileid);
						uploadUrl = "http://api.teacher-service.example/gtapi/app/change_auth_certificate";
					} else {
						uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
					}
				} else {
					uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
				}
				certificate3.setVisibility(View.VISIBLE);
				break;
			case 6:
				imagePath6 = filePath;
				fpBitmap.display(imageView6, Uri.fromFile(file).toString());
				params.put("image", file);
				if (mAuth != null && mAuth.getCertificateList() != null
						&& mAuth.getCertificateList().size() > 0) {
					if (mAuth.getCertificateList().size() > 3) {
						String fileid = mAuth.getCertificateList().get(3)
								.get("id");
						params.put("userAuthCertificateId", fileid);
						uploadUrl = "http://api.teacher-service.example/gtapi/app/change_auth_certificate";
					} else {
						uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
					}
				} else {
					uploadUrl = "http://api.teacher-service.example/gtapi/app/add_auth_certificate";
				}
				certificate4.setVisibility(View.VISIBLE);
				break;
			}
			// The upload starts right after each pick, with no confirm step.
			httpPostRequest(uploadUrl, params);
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param url
	 *            上传地址
	 * @param params
	 *            上传参数
	 */
	public void httpPostRequest(String url, AjaxParams params) {
		// Dismisses any dialog still showing, such as one from the complete button, before
		// creating a new one.
		if (loadingDialog != null) {
			loadingDialog.ladingDismess();
		}
		loadingDialog = new LoadingDialog(TeacherAuthenticationActivity.this,
				getString(R.string.UPloadFile));
		loadingDialog.ladingShow(1.0f);
		fp = new FinalHttp();
		// The timeout is 10000 ms.
		fp.configTimeout(10000);
		fp.post(url, params, new AjaxCallBack<Object>() {
			/**
			 * 请求失败的方法
			 */
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.ladingDismess();
				// Message 3 re-posts message 2, which dismisses loadingDialog again if it is set.
				handler.sendEmptyMessage(3);
				Shared.showToast(getString(R.string.fileUPloadError) + ","
						+ t.getMessage(), TeacherAuthenticationActivity.this);
				super.onFailure(t, errorNo, strMsg);
			}

			/**
			 * 请求成功的方法
			 */
			@Override
			public void onSuccess(Object t) {
				loadingDialog.ladingDismess();
				Shared.showToast(getString(R.string.fileUPloadSuccess),
						TeacherAuthenticationActivity.this);
				// mAuth is not reloaded here, so later picks still choose add or change from the
				// list loaded when the screen opened.
				TeacherAuthenticationActivity.this
						.sendBroadcast(new Intent(
								BroadcastActionConfig.QUERY_USER_INFO));
				super.onSuccess(t);
			}
		});
	}

	/**
	 * 请求错误时执行的方法
	 * 
	 * @param errorMsg
	 *            错误信息内容
	 * @param requestName
	 *            请求的名字
	 */
	@Override
	public void requestError(String errorMsg, String requestName) {
		// The same toast appears whatever requestName failed.
		Shared.showToast(getString(R.string.reqAbnormal), this);
	}

	/**
	 * 请求成功的时候执行的方法
	 * 
	 * @param res
	 *            返回数据内容
	 * @param requestName
	 *            请求的名字
	 * @param url
	 *            请求的地址
	 */
	@Override
	public void requestSuccess(String res, String requestName, String url) {
		Log.d("ddd", "数据是" + res);
		// Only the GET_CERTIFICATE response is handled; parsing runs off the main thread.
		if (requestName.equals("GET_CERTIFICATE")) {
			new ParseAuth(requestName, res).start();
		}
	}

	/**
	 * Parses the auth JSON in the background and hands the UI work to the handler through message
	 * 5. type is stored, but run reads only con.
	 */
	class ParseAuth extends Thread {
		String type, con;

		public ParseAuth(String type, String con) {
			super();
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			// 解析查询老师认证信息数据
			mAuth = JsonParse.getInstance().parseTeacherAuth(con);
			// Message 5 is posted only for a non-null result, so the fill code can use mAuth
			// without a null check.
			if (mAuth != null) {
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * The handler is created when the activity is built, on the main thread, so its messages can
	 * touch views. Messages: 2 dismiss dialog, 3 forward to 2, 4 query auth info, 5 fill views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (loadingDialog != null) {
					loadingDialog.ladingDismess();
				}
				break;
			case 3:
				handler.sendEmptyMessage(2);
				break;
			case 4:// 查询个人认证信息
				if (NetworkUtil.isNetworkConnected(TeacherAuthenticationActivity.this)) {
					// The shared map is cleared so the query sends only sessionKey.
					map.clear();
					map.put("sessionKey",
							((GoodTeacherApplication) getApplication()).sessionKey);
					mHttpRequest = new HttpRequest("GET",
							"http://api.teacher-service.example/gtapi/app/get_auth_info",
							"GET_CERTIFICATE", map);
					mHttpRequest.setOnRequestListener(TeacherAuthenticationActivity.this);
					mHttpRequest.runRequest();
				} else {
					Shared.showToast(
							getString(R.string.networdError),
							TeacherAuthenticationActivity.this);
				}
				break;
			case 5:// 填充数据
				Map<String, String> citizenMap = mAuth.getCitizenidMap();
				if (citizenMap != null && citizenMap.size() > 0) {
					// 显示身份证信息
					String fronttext = citizenMap.get("frontSide");
					// A side path of 10 characters or fewer counts as absent. Paths are relative
					// to the gtapi base URL, and both sides read the same "status" entry.
					if (fronttext != null && fronttext.length() > 10) {
						fpBitmap.display(imageView1,
								"http://api.teacher-service.example/gtapi/" + fronttext);
						if (citizenMap.get("status").equals("0")) {
							front.setVisibility(View.VISIBLE);
						} else {
							front.setVisibility(View.VISIBLE);
							front.setText("已通过");
						}
					}
					String backText = citizenMap.get("backSide");
					if (backText != null && backText.length() > 10) {
						fpBitmap.display(imageView2,
								"http://api.teacher-service.example/gtapi/" + backText);
						if (citizenMap.get("status").equals("0")) {
							backTextView.setVisibility(View.VISIBLE);
						} else {
							backTextView.setVisibility(View.VISIBLE);
							backTextView.setText("已通过");
						}
					}
				}
				List<Map<String, String>> certificateList = mAuth
						.getCertificateList();
				if (certificateList != null && certificateList.size() > 0) {
					// List index i fills slot i+3 (imageView3 to imageView6); entries past index 3
					// hit no case and are skipped.
					for (int i = 0; i < certificateList.size(); i++) {
						String image = certificateList.get(i).get("image");
						String state = certificateList.get(i).get("status");
						switch (i) {
						case 0:
							certificate1.setVisibility(View.VISIBLE);
							fpBitmap.display(imageView3,
									"http://api.teacher-service.example/gtapi/" + image);
							// A status of "0" keeps the label's layout text; any other value shows
							// "已通过".
							if (!state.equals("0")) {
								certificate1.setText("已通过");
							}
							break;
						case 1:
							certificate2.setVisibility(View.VISIBLE);
							fpBitmap.display(imageView4,
									"http://api.teacher-service.example/gtapi/" + image);
							if (!state.equals("0")) {
								certificate2.setText("已通过");
							}
							break;
						case 2:
							certificate3.setVisibility(View.VISIBLE);
							fpBitmap.display(imageView5,
									"http://api.teacher-service.example/gtapi/" + image);
							if (!state.equals("0")) {
								certificate3.setText("已通过");
							}
							break;
						case 3:
							certificate4.setVisibility(View.VISIBLE);
							fpBitmap.display(imageView6,
									"http://api.teacher-service.example/gtapi/" + image);
							if (!state.equals("0")) {
								certificate4.setText("已通过");
							}
							break;
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

}
