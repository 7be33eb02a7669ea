/*
 * Builds and submits a new course from a form: the teacher's position from Baidu location and
 * reverse geocoding, plus category, code, title, texts, weekly schedule, total hours and price.
 * onCreate wires the map, location client and address search. The first location fix centres the
 * map and asks for its address, and onGetAddrResult fills in the address and posts handler message
 * 3 to stop locating. btnClick either opens sub-screens, whose answers return through
 * onActivityResult by request codes 1 to 6, or opens wheel dialogs whose listeners write string
 * fields. The submit branch checks the form, sends the fields as a POST map, and requestSuccess or
 * requestError closes the loading dialog through handler message 2; the static
 * ToolUtils.courseList holds the schedule read by result code 5, the submit and the adapter, and
 * is cleared in onDestroy.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.caldarex.goodteacher.view.ScrollerNumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 创建课程
 */
public class CreateCourseActivity extends FinalActivity implements
		OnHttpRequestListener {

	// 控件
	@ViewInject(id = R.id.all_title_Title)
	TextView titleView = null;

	@ViewInject(id = R.id.all_title_other)
	TextView otherButton = null;
	@ViewInject(click = "btnClick", id = R.id.all_title_back)
	TextView backButton = null;

	@ViewInject(click = "btnClick", id = R.id.create_course_activity_layout_type)
	RelativeLayout layoutType = null;
	@ViewInject(id = R.id.create_course_activity_course_type)
	TextView courseType = null;

	// 地图控件
	@ViewInject(id = R.id.mapsView)
	MapView mMapView = null;
	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null;
	FrameLayout mMapViewContainer = null;
	@ViewInject(click = "btnClick", id = R.id.create_course_activity_layout1)
	RelativeLayout layout1 = null;

	@ViewInject(id = R.id.create_course_activity_layout2)
	RelativeLayout layout2 = null;
	@ViewInject(id = R.id.create_course_activity_course_title_edittext)
	EditText courseTitleEdittext = null;

	@ViewInject(id = R.id.create_course_activity_layout3)
	RelativeLayout layout3 = null;

	@ViewInject(id = R.id.create_course_activity_layout5)
	RelativeLayout layout5 = null;

	@ViewInject(id = R.id.create_course_activity_layout4)
	RelativeLayout layout4 = null;

	@ViewInject(id = R.id.create_course_activity_gallery)
	Gallery mListView = null;
	@ViewInject(id = R.id.create_course_activity_gallery_layout)
	LinearLayout startCourseTimeLayout = null;

	@ViewInject(click = "btnClick", id = R.id.create_course_activity_layout8)
	RelativeLayout layout8 = null;

	@ViewInject(click = "btnClick", id = R.id.create_course_activity_determine)
	Button determineButton = null;
	@ViewInject(click = "btnClick", id = R.id.create_course_activity_layout7)
	RelativeLayout layout7 = null;

	// 开关
	@ViewInject(id = R.id.create_course_activity_switch)
	CheckBox mSwitch = null;

	// 显示课程编号
	@ViewInject(id = R.id.create_course_activity_course_code)
	TextView courseCodeText = null;

	// 定位对象
	LocationClient mLocClient;

	@ViewInject(id = R.id.create_course_activity_course_time)
	TextView courseTime = null;

	// 地址
	@ViewInject(id = R.id.create_course_activity_course_addrewss)
	TextView courseAddress = null;
	@ViewInject(id = R.id.create_course_activity_course_detail)
	TextView courseDetail = null;
	@ViewInject(id = R.id.create_course_activity_target)
	TextView courseTargetText = null;
	@ViewInject(id = R.id.create_course_activity_fit)
	TextView courseFit = null;
	@ViewInject(id = R.id.create_course_activity_course_title)
	TextView courseTitle = null;
	@ViewInject(id = R.id.create_course_activity_fit_edittext)
	EditText courseFitEdTextView = null;
	@ViewInject(id = R.id.create_course_activity_target_edittext)
	EditText courseTargetEditText = null;
	@ViewInject(id = R.id.create_course_activity_course_detail_edittext)
	EditText courseDetailEditText = null;
	@ViewInject(id = R.id.create_course_activity_course_setting)
	TextView totalCourseTime = null;

	// 课程地址
	private String myLatitude = null;
	/**
	 * myLatitude and myLongitude are decimal-degree strings set by a location fix or by the place
	 * picked in LocationSearchActivity; the submit sends longitude as usuallyLocationX and
	 * latitude as usuallyLocationY.
	 */
	private String myLongitude = null;
	/**
	 * addres holds the teaching address text from reverse geocoding or from the search screen; the
	 * submit refuses to send while it is null or empty.
	 */
	private String addres = null;
	/**
	 * categoryID comes back from the category list screen under request code 6 and is sent
	 * unchanged.
	 */
	private String categoryID = null;

	// 收费标准
	private TextView moneyTextView = null;
	/**
	 * totalMonty is the product shown live in the price dialog, hours times price; it is only
	 * displayed and never sent.
	 */
	private int totalMonty = 0;

	/**
	 * unitPrice is the three price digits joined as text; it changes only when the price dialog is
	 * confirmed, so "000" is sent if that never happens.
	 */
	private String unitPrice = "000";

	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	/**
	 * popView holds the inflated layout of the course code dialog while it is open.
	 */
	private View popView = null;

	// 检索器
	private MKSearch mkSearch = null;
	private HttpRequest mHttpRequest = null;
	private List<ArrayList<String>> list = null;
	private Dialog dialog = null;
	/**
	 * unit is "0" for a price per hour and "1" for a price per lesson, set from the label on the
	 * sixth price wheel.
	 */
	private String unit = "1";

	// 课程编号选择
	private String courseName = "C";
	/**
	 * courseName, courseCode and courseNum hold the code wheels' current picks; the submit sends
	 * courseName + courseCode as number and courseNum as coursenum, so the defaults give "C2" and
	 * "3".
	 */
	private String courseCode = "2";
	private String courseNum = "3";

	/**
	 * isTeachHome is "1" while the switch is checked and "0" otherwise; it is sent as is.
	 */
	private String isTeachHome = "0";
	/**
	 * The three texts returned by the explain screen under request codes 1, 2 and 3; each one is
	 * passed back to that screen as its starting content when it is opened again.
	 */
	private String courseDateils = "";
	private String courseTarget = "";
	private String coursefit = "";
	// 对话框
	private LoadingDialog loadingDialog = null;

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * A fix copies the coordinates into locData for the location overlay, keeps them as
		 * strings, centres the map and asks for the address; the listener then unregisters itself,
		 * so later scans change nothing here even while the client keeps running.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				CreateCourseActivity.this.locData.latitude = location
						.getLatitude();
				CreateCourseActivity.this.locData.longitude = location
						.getLongitude();
				myLatitude = String.valueOf(location.getLatitude());
				myLongitude = String.valueOf(location.getLongitude());
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				CreateCourseActivity.this.locData.accuracy = location
						.getRadius();
				// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
				CreateCourseActivity.this.locData.direction = location
						.getDerect();
				// 更新定位数据
				CreateCourseActivity.this.myLocationOverlay
						.setData(CreateCourseActivity.this.locData);
				// 更新图层数据执行刷新后生效
				if (mMapView != null) {
					mMapView.refresh();
				}
				// 移动地图到定位点
				GeoPoint point = new GeoPoint(
						(int) (CreateCourseActivity.this.locData.latitude * 1e6),
						(int) (CreateCourseActivity.this.locData.longitude * 1e6));
				// GeoPoint takes integer microdegrees, so a latitude of 39.915 becomes 39915000;
				// the same point goes to reverseGeocode, whose answer arrives in onGetAddrResult.
				CreateCourseActivity.this.mMapController.animateTo(point);

				mkSearch.reverseGeocode(point);

				// 关闭定位
				mLocClient.unRegisterLocationListener(myListener);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * 定位图层
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Returning true reports a tap on this overlay as handled.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	Button testUpdateButton = null;
	EditText indexText = null;
	MyLocationOverlay myLocationOverlay = null;
	int index = 0;
	LocationData locData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Application全局变量,用来初始化BaiduMapSDK
		GoodTeacherApplication app = (GoodTeacherApplication) getApplication();
		// The map manager sits on the application object and is created only when absent;
		// onDestroy destroys and clears it, so the next screen builds a fresh one. It is set up
		// before setContentView inflates the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(GoodTeacherApplication.srtKey,
					new GoodTeacherApplication.MyGeneralListener());
		}
		super.setContentView(R.layout.create_course_activity);
		otherButton.setVisibility(View.INVISIBLE);
		titleView.setText(getString(R.string.createNewCourse));
		mMapController = mMapView.getController();
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll asks for Baidu's latitude and longitude coordinates, the ones the map and
		// GeoPoint here use.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The location client asks again every 5000 ms until it is stopped by message 3 after the
		// address search answers.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mMapView.getController().setZoom(17);
		mMapView.getController().enableClick(true);

		// The search object is initialised before mLocClient.start, because the location listener
		// calls reverseGeocode on it as soon as a fix arrives.
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				// A failed search brings no address; location is stopped all the same.
				if (arg1 != 0 || arg0 == null) {
					handler.sendEmptyMessage(3);
					return;
				}
				// Both branches add a fresh MarkOverlay that holds only the new point; in the else
				// branch the old overlay is emptied first, so its marker disappears while the
				// emptied overlay stays in the map's list.
				addres = arg0.strAddr;
				courseAddress.setText("授课地点:" + addres);
				Drawable mark = getResources().getDrawable(
						R.drawable.my_mylocation);
				if (markOverla == null) {
					OverlayItem item = new OverlayItem(arg0.geoPt, "", "");
					markOverla = new MarkOverlay(mark, mMapView);
					markOverla.addItem(item);
					mMapView.getOverlays().add(markOverla);
				} else {
					markOverla.removeAll();
					OverlayItem item = new OverlayItem(arg0.geoPt, "", "");
					markOverla = new MarkOverlay(mark, mMapView);
					markOverla.addItem(item);
					mMapView.getOverlays().add(markOverla);
				}
				mMapView.refresh();
				// Message 3 stops the location client, so once an address is known the map is no
				// longer moved by later fixes.
				handler.sendEmptyMessage(3);
			}
		});

		mLocClient.start();

		// This is the same locData object that the fix listener later fills and hands back with
		// setData before refreshing the map.
		myLocationOverlay = new MyLocationOverlay(mMapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();

		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The switch only records its state; nothing else on the screen reacts to it.
				if (isChecked) {
					isTeachHome = "1";
				} else {
					isTeachHome = "0";
				}
			}
		});
		
		//跳转到选择地址界面
		mMapView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 4 matches the branch in onActivityResult that reads the chosen
				// coordinates and address.
				Intent intent = new Intent(CreateCourseActivity.this,
						LocationSearchActivity.class);
				intent.putExtra("state", false);
				startActivityForResult(intent, 4);
			}
		});
	}

	String resultContent = "";

	/**
	 * Results are matched by request code only, and resultCode is not checked. When a screen
	 * returns no data, getExtras throws, the catch swallows it, the form keeps its earlier values,
	 * and super is skipped as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 1:
				resultContent = data.getExtras().getString("content");
				courseDateils = resultContent;
				// An empty text shows the not-set label and any other text the completed label;
				// codes 2 and 3 follow the same pattern for their own fields.
				if (resultContent.equals("")) {
					courseDetail.setText(getString(R.string.noSetting));
				} else {
					courseDetail.setText(getString(R.string.settingComplete));
				}
				break;
			case 2:
				resultContent = data.getExtras().getString("content");
				courseTarget = resultContent;
				if (resultContent.equals("")) {
					courseTargetText.setText(getString(R.string.noSetting));
				} else {
					courseTargetText.setText(getString(R.string.settingComplete));
				}
				break;
			case 3:
				resultContent = data.getExtras().getString("content");
				coursefit = resultContent;
				if (resultContent.equals("")) {
					courseFit.setText(getString(R.string.noSetting));
				} else {
					courseFit.setText(getString(R.string.settingComplete));
				}
				break;
			case 4:
				// The coordinates arrive as strings and are parsed here. The reverse geocode then
				// rewrites the address text and marker in onGetAddrResult and stops the location
				// client.
				myLatitude = data.getExtras().getString("myLatitude");
				myLongitude = data.getExtras().getString("myLongitude");
				addres = data.getExtras().getString("myPosition");
				courseAddress.setText("授课地点:" + addres);
				mMapController.setZoom(15);
				GeoPoint point = new GeoPoint((int) (Double
						.parseDouble(myLatitude) * 1e6),
						(int) (Double.parseDouble(myLongitude) * 1e6));
				mMapController.animateTo(point);
				mkSearch.reverseGeocode(point);
				break;
			case 5:
				// The label follows the schedule list: an empty or null list shows not-set and
				// hides the gallery, more than one entry shows "每天时段不同", and a single entry shows
				// "每天" only when its issametime is "1".
				if (ToolUtils.courseList == null
						|| ToolUtils.courseList.size() == 0) {
					courseTime.setText(getString(R.string.noSetting));
					startCourseTimeLayout.setVisibility(View.GONE);
					break;
				}
				startCourseTimeLayout.setVisibility(View.VISIBLE);
				mListView.setAdapter(new CreateCourseTimeList());
				if (ToolUtils.courseList.size() > 1) {
					courseTime.setText("每天时段不同");
					break;
				}
				if (ToolUtils.courseList.get(0).get("issametime").equals("1")) {
					courseTime.setText("每天");
				} else {
					courseTime.setText("每天时段不同");
				}
				break;
			case 6:
				// Case 6 falls through into default, which only breaks.
				courseType.setText(data.getExtras().getString("name"));
				categoryID = data.getExtras().getString("categoryId");
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. Other keys return false without calling super, so they get no
		// default handling from the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Each code wheel writes its pick only when scrolling ends; selecting is ignored. The dialog's
	 * cancel path puts the old picks back.
	 */
	ScrollerNumberPicker.OnSelectListener numberPickerlistener1 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			courseName = text;
		}
	};
	ScrollerNumberPicker.OnSelectListener numberPickerlistener2 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			courseCode = text;
		}
	};
	ScrollerNumberPicker.OnSelectListener numberPickerlistener3 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			courseNum = text;
		}
	};

	private String totalTime1 = "0";
	private String totalTime2 = "1";
	private String money1 = "0";
	private String money2 = "0";
	private String money3 = "0";

	/**
	 * Wheels 4 to 8 each store their digit and post message 1, so the handler recomputes the total
	 * shown in the dialog every time a wheel stops.
	 */
	ScrollerNumberPicker.OnSelectListener numberPickerlistener4 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			totalTime1 = text;
			handler.sendEmptyMessage(1);
		}
	};

	ScrollerNumberPicker.OnSelectListener numberPickerlistener5 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			totalTime2 = text;
			handler.sendEmptyMessage(1);
		}
	};

	ScrollerNumberPicker.OnSelectListener numberPickerlistener6 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			money1 = text;
			handler.sendEmptyMessage(1);
		}
	};

	ScrollerNumberPicker.OnSelectListener numberPickerlistener7 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			money2 = text;
			handler.sendEmptyMessage(1);
		}
	};

	ScrollerNumberPicker.OnSelectListener numberPickerlistener8 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			money3 = text;
			handler.sendEmptyMessage(1);
		}
	};

	ScrollerNumberPicker.OnSelectListener numberPickerlistener9 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
		}

		@Override
		public void endSelect(int id, String text) {
			// Only the exact label "¥每小时" gives "0"; any other label gives "1", matching the two
			// labels built for this wheel.
			if (text.equals("¥每小时")) {
				unit = "0";
			} else {
				unit = "1";
			}
		}
	};

	/**
	 * Named in the click attributes of the injected views; it dispatches on the view id to a
	 * sub-screen, a dialog or the submit.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			this.finish();
			break;
		case R.id.create_course_activity_layout_type:
			Intent intent = new Intent(CreateCourseActivity.this,
					TeacherCourseListActivity.class);
			intent.putExtra("state", false);
			startActivityForResult(intent, 6);
			break;
		case R.id.create_course_activity_layout1:
			popView = getLayoutInflater().inflate(R.layout.course_code_select,
					null);
			if (popView != null) {
				// getCourseCode supplies one data list per wheel, read at indexes 0 to 2.
				list = ToolUtils.getCourseCode();

				ScrollerNumberPicker mNumberPicker1 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker1);
				ScrollerNumberPicker mNumberPicker2 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker2);
				ScrollerNumberPicker mNumberPicker3 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker3);

				mNumberPicker1.setData(list.get(0));
				mNumberPicker2.setData(list.get(1));
				mNumberPicker3.setData(list.get(2));
				// The wheels open on the code chosen so far.
				mNumberPicker1.setDefault(list.get(0).indexOf(courseName));
				mNumberPicker2.setDefault(list.get(1).indexOf(courseCode));
				mNumberPicker3.setDefault(list.get(2).indexOf(courseNum));
				mNumberPicker1.setOnSelectListener(numberPickerlistener1);
				mNumberPicker2.setOnSelectListener(numberPickerlistener2);
				mNumberPicker3.setOnSelectListener(numberPickerlistener3);

				Button determineButton = (Button) popView
						.findViewById(R.id.course_code_select_determine);
				Button cancelButton = (Button) popView
						.findViewById(R.id.course_code_select_cancel);

				dialog = new Dialog(CreateCourseActivity.this,
						R.style.MyDialogStyle);
				dialog.setContentView(popView);
				// The wheels change the code as they turn; cancelling puts back the code the
				// screen shows.
				final String oldCourseName = courseName, oldCourseCode = courseCode, oldCourseNum = courseNum;
				// This runs on every cancel of the dialog, such as the cancel button's
				// dialog.cancel or the back key, and puts back the picks held before the dialog
				// opened.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						courseName = oldCourseName;
						courseCode = oldCourseCode;
						courseNum = oldCourseNum;
					}
				});
				dialog.show();
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// dismiss does not fire the cancel listener, so the picks stay. With the default
				// picks the label reads "C2·3人班".
				determineButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						courseCodeText.setText(courseName + courseCode + "·"
								+ courseNum + "人班");
					}
				});
			}
			break;
		case R.id.create_course_activity_layout2:
			// 创建一个AlertDialog对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("课程标题");
			final EditText editText = new EditText(this);
			builder.setView(editText);
			editText.setSingleLine(true);
			// The text is trimmed and written to the title label only if something is left, so
			// blank input keeps the old title.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!editText.getText().toString().trim().equals("")) {
						courseTitle.setText(editText.getText().toString()
								.trim());
					}
				}
			});
			builder.show();
			break;
		case R.id.create_course_activity_layout3:

			Intent intent3 = new Intent(CreateCourseActivity.this,
					CreateCourseExplainActivity.class);
			// Request codes 1, 2 and 3 tie the details, goal and audience screens to their
			// branches in onActivityResult; each screen opens with the text kept so far and a
			// header naming the field.
			intent3.putExtra("content", courseDateils);
			intent3.putExtra("courseTaskName", "课程详细说明");
			startActivityForResult(intent3, 1);
			break;
		case R.id.create_course_activity_layout4:
			Intent intent4 = new Intent(CreateCourseActivity.this,
					CreateCourseExplainActivity.class);
			intent4.putExtra("courseTaskName", "学习目标");
			intent4.putExtra("content", courseTarget);
			startActivityForResult(intent4, 2);
			break;
		case R.id.create_course_activity_layout5:
			Intent intent5 = new Intent(CreateCourseActivity.this,
					CreateCourseExplainActivity.class);
			intent5.putExtra("courseTaskName", "适合人群");
			intent5.putExtra("content", coursefit);
			startActivityForResult(intent5, 3);
			break;
		case R.id.create_course_activity_layout7:
			Intent intent7 = new Intent(CreateCourseActivity.this,
					CourseStartTimeActivity.class);
			startActivityForResult(intent7, 5);
			break;
		case R.id.create_course_activity_layout8:
			View view = getLayoutInflater().inflate(
					R.layout.course_total_select, null);
			if (view != null) {
				// getCourseTotal supplies the wheel data: wheels 1, 3, 4 and 5 share list 0, and
				// wheel 2 uses list 1.
				list = ToolUtils.getCourseTotal();
				ScrollerNumberPicker mNumberPicker1 = (ScrollerNumberPicker) view
						.findViewById(R.id.numberPicker1);
				ScrollerNumberPicker mNumberPicker2 = (ScrollerNumberPicker) view
						.findViewById(R.id.numberPicker2);
				ScrollerNumberPicker mNumberPicker3 = (ScrollerNumberPicker) view
						.findViewById(R.id.numberPicker3);
				ScrollerNumberPicker mNumberPicker4 = (ScrollerNumberPicker) view
						.findViewById(R.id.numberPicker4);
				ScrollerNumberPicker mNumberPicker5 = (ScrollerNumberPicker) view
						.findViewById(R.id.numberPicker5);
				ScrollerNumberPicker mNumberPicker6 = (ScrollerNumberPicker) view
						.findViewById(R.id.numberPicker6);
				moneyTextView = (TextView) view
						.findViewById(R.id.course_total_select_money);
				mNumberPicker1.setData(list.get(0));
				mNumberPicker1.setDefault(0);
				mNumberPicker2.setData(list.get(1));
				mNumberPicker2.setDefault(0);
				mNumberPicker3.setData(list.get(0));
				mNumberPicker3.setDefault(0);
				mNumberPicker4.setData(list.get(0));
				mNumberPicker4.setDefault(0);
				mNumberPicker5.setData(list.get(0));
				mNumberPicker5.setDefault(0);
				// The fields are reset so the running total matches the pickers' first positions
				// each time the dialog opens; cancel puts back the ones the screen shows.
				final String oldTotalTime1 = totalTime1, oldTotalTime2 = totalTime2, oldUnitPrice = unitPrice, oldUnit = unit;
				totalTime1 = "0";
				totalTime2 = "1";
				money1 = "0";
				money2 = "0";
				money3 = "0";
				unitPrice = "000";
				ArrayList<String> list2 = new ArrayList<String>();
				list2.add("¥每小时");
				list2.add("¥每课");
				mNumberPicker6.setData(list2);
				// The unit wheel opens on the current unit: "0" selects index 0, the per-hour
				// label, and anything else index 1.
				mNumberPicker6.setDefault(unit.equals("0") ? 0 : 1);
				mNumberPicker1.setOnSelectListener(numberPickerlistener4);
				mNumberPicker2.setOnSelectListener(numberPickerlistener5);
				mNumberPicker3.setOnSelectListener(numberPickerlistener6);
				mNumberPicker4.setOnSelectListener(numberPickerlistener7);
				mNumberPicker5.setOnSelectListener(numberPickerlistener8);
				mNumberPicker6.setOnSelectListener(numberPickerlistener9);
				// Message 1 shows the starting total right away and needs moneyTextView, assigned
				// just above. With the reset values, "0"+"1" gives 1 hour times "000", which is 0,
				// so it shows 0.
				handler.sendEmptyMessage(1);

				Button determineButton = (Button) view
						.findViewById(R.id.course_code_select_determine);
				Button cancelButton = (Button) view
						.findViewById(R.id.course_code_select_cancel);

				dialog = new Dialog(CreateCourseActivity.this,
						R.style.MyDialogStyle);
				dialog.setContentView(view);
				// Because the dialog cannot be cancelled, the back key does not close it; only the
				// two buttons do.
				dialog.setCancelable(false);
				dialog.show();
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// money1 to money3 are not restored, because every open resets them and
						// they reach unitPrice only on confirm.
						totalTime1 = oldTotalTime1;
						totalTime2 = oldTotalTime2;
						unitPrice = oldUnitPrice;
						unit = oldUnit;
						dialog.dismiss();
					}
				});
				determineButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The price is the three money digits joined as text and sent as text, so
						// leading zeros stay: "0","5","0" is sent as "050". It is only computed on
						// confirm.
						unitPrice = money1 + money2 + money3;
						if (unit.equals("0")) {
							// The summary is tab separated. With hours "1" and "2", price "050"
							// and unit "0", it shows 1, 2, x, 050 and 每小时 between tabs.
							totalCourseTime.setText(totalTime1 + "\t"
									+ totalTime2 + "\t" + "x" + "\t"
									+ unitPrice + "\t" + "\t" + "每小时");
						} else {
							totalCourseTime.setText(totalTime1 + "\t"
									+ totalTime2 + "\t" + "x" + "\t"
									+ unitPrice + "\t" + "\t" + "每课");
						}
						dialog.dismiss();
					}
				});
			}

			break;
		// The checks run in order, and the first one that fails shows a toast and returns, so
		// nothing is sent and no loading dialog appears until every check passes.
		case R.id.create_course_activity_determine:
			if (!NetworkUtil.isNetworkConnected(CreateCourseActivity.this)) {
				Shared.showToast(getResources().getString(R.string.networdError),
						this);
				return;
			}
			if (addres == null || addres.equals("")) {
				Shared.showToast("获取授课区域位置失败!", this);
				return;
			}
			if (courseType.getText().toString().equals(getString(R.string.noSetting))) {
				Shared.showToast("请选择课程分类!", this);
				return;
			}
			if (courseCodeText.getText().toString()
					.equals(getString(R.string.noSetting))) {
				Shared.showToast("请选择课程编号!", this);
				return;
			}
			if (courseTitleEdittext.getText().toString().equals("")) {
				courseTitleEdittext.setError("课程标题!");
				Shared.showToast("请填写课程标题!", this);
				return;
			}
			if (courseDetailEditText.getText().toString().equals("")) {
				courseDetailEditText.setError("课程详细说明!");
				Shared.showToast("请填写课程详细说明!", this);
				return;
			}
			if (courseTargetEditText.getText().toString().equals("")) {
				courseTargetEditText.setError("学习目标!");
				Shared.showToast("请填写学习目标!", this);
				return;
			}
			if (courseFitEdTextView.getText().toString().equals("")) {
				courseFitEdTextView.setError("适合人群!");
				Shared.showToast("请填写适合人群!", this);
				return;
			}

			if (ToolUtils.courseList == null
					|| ToolUtils.courseList.size() == 0) {
				Shared.showToast("请设置课程时间!", this);
				return;
			}

			// The total-hours row stays on the not-set label until the price dialog has been
			// confirmed once.
			if (totalCourseTime.getText().toString()
					.equals(getString(R.string.noSetting))) {
				Shared.showToast("请选择总课时!", this);
				return;
			}

			loadingDialog = new LoadingDialog(CreateCourseActivity.this,
					getString(R.string.newCourseUPload));
			loadingDialog.ladingShow(1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("price", unitPrice);
			params.put("categoryID", categoryID);
			params.put("isTeachHome", isTeachHome); // 是否家教授课地址
			params.put("unit", unit);
			params.put("remark", "01");
			// totalHours joins the two hour digits as text: "1" and "2" give "12".
			params.put("totalHours", totalTime1 + totalTime2);
			params.put("usuallyLocationX", myLongitude);
			params.put("usuallyLocationY", myLatitude);
			params.put("coursenum", courseNum);
			params.put("name", courseTitleEdittext.getText().toString());
			params.put("description", courseDetailEditText.getText().toString());
			params.put("address", addres);
			params.put("suit", courseFitEdTextView.getText().toString());
			params.put("number", courseName + courseCode);
			params.put("purpose", courseTargetEditText.getText().toString());
			params.put("sessionKey", ((GoodTeacherApplication) CreateCourseActivity.this
					.getApplication()).sessionKey);
			// The issametime flag of the first schedule entry decides the format of the whole
			// schedule in the request.
			String sametime = ToolUtils.courseList.get(0).get("issametime");

			// All four date fields get today's date in yyyy-MM-dd form.
			String curDate = getNowTime(new Date());

			params.put("signUpStartDate", curDate);
			params.put("signUpEndDate", curDate);
			params.put("teachStartDate", curDate);
			params.put("teachEndDate", curDate);
			params.put("issametime", sametime);

			// With one shared time, only the first entry's times are sent, each as hour text, a
			// colon and minute text: "8" and "30" give "8:30".
			if (sametime.equals("1")) {
				params.put("teachStartTime",
						ToolUtils.courseList.get(0).get("startTime1") + ":"
								+ ToolUtils.courseList.get(0).get("startTime2"));
				params.put("teachEndTime",
						ToolUtils.courseList.get(0).get("endTime1") + ":"
								+ ToolUtils.courseList.get(0).get("endTime2"));
			} else {
				// Otherwise each entry adds three keys named by its weekTime. Two entries with the
				// same weekTime leave only the later entry's values in the map.
				for (int i = 0; i < ToolUtils.courseList.size(); i++) {
					Map<String, String> map = ToolUtils.courseList.get(i);
					String week = map.get("weekTime");
					params.put("teachTime_" + week, week);
					params.put("start_" + week, map.get("startTime1") + ":"
							+ map.get("startTime2"));
					params.put("end_" + week, map.get("endTime1") + ":"
							+ map.get("endTime2"));
				}

			}
			// teachTime lists every entry's weekTime joined with commas and no trailing comma:
			// "1", "3" and "5" give "1,3,5".
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < ToolUtils.courseList.size(); i++) {
				Map<String, String> map = ToolUtils.courseList.get(i);
				String week = map.get("weekTime");
				if (i == ToolUtils.courseList.size() - 1) {

					buffer.append(week);
				} else {
					buffer.append(week + ",");
				}
			}
			params.put("teachTime", buffer.toString());

			mHttpRequest = new HttpRequest("POST",
					"http://api.courses.example/gtapi/app/add_teach_course",
					"ADD_TRAINING_COURSE", params);
			// The listener is set before runRequest. The answer comes back through requestSuccess
			// or requestError, and both close the loading dialog through message 2.
			mHttpRequest.setOnRequestListener(this);
			mHttpRequest.runRequest();
			break;
		}

	}

	private static String getNowTime(Date date) {
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		return d.format(date);
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// The schedule list is static, so it is emptied and set to null here, and the next form
		// starts with no schedule.
		if (ToolUtils.courseList != null) {
			ToolUtils.courseList.clear();
		}
		ToolUtils.courseList = null;
		if (mMapView != null) {
			try {
				// Any exception from destroying the map view is ignored, so the steps below still
				// run.
				mMapView.destroy();
			} catch (Exception e) {

			}
			mMapView = null;
		}
		GoodTeacherApplication app = (GoodTeacherApplication) this
				.getApplication();
		if (app.mBMapManager != null) {
			// Destroying the shared manager and setting it to null lets the null check in the next
			// onCreate build a new one.
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}

		if (mLocClient != null) {
			mLocClient.stop();
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The map view writes its own state into the same bundle, and onRestoreInstanceState reads
		// it back from there.
		mMapView.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	public MarkOverlay markOverla = null;

	/**
	 * Every item in this overlay is drawn with the single drawable passed to the constructor.
	 */
	class MarkOverlay extends ItemizedOverlay<OverlayItem> {
		public MarkOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}
	}

	/**
	 * Message codes: 1 recomputes the dialog total, 2 closes the loading dialog, 3 stops the
	 * location client. The handler is built with the activity, so it runs its messages on the main
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Both factors are digit strings joined before parsing. Hours "1"+"2" give 12,
				// money "0"+"5"+"0" gives "050", which is 50, so the total is 600.
				totalMonty = (Integer.valueOf(totalTime1 + totalTime2))
						* Integer.valueOf(money1 + money2 + money3);
				moneyTextView.setText(totalMonty + "");
				break;
			case 2:
				if (loadingDialog != null) {
					loadingDialog.ladingDismess();
				}
				break;
			case 3:
				// 关闭定位
				mLocClient.stop();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void requestError(String errorMsg, String requestName) {
		// An error is only logged and closes the loading dialog; the user sees no message and the
		// form stays as filled.
		Log.e("eee", "出错了" + errorMsg);
		handler.sendEmptyMessage(2);
	}

	@Override
	public void requestSuccess(String res, String requestName, String url) {
		Log.e("eee", res);
		handler.sendEmptyMessage(2);
		// A response of 10 characters or fewer counts as a failure and is not parsed.
		if (res.length() > 10) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				boolean result = jsonObject.getBoolean("result");
				if (result) {
					// Even with result true, a response whose text contains "insert failure"
					// anywhere is shown as an insert error, and the screen stays open.
					if (jsonObject.toString().contains("insert failure")) {
						Shared.showToast("插入出错!\t2002", this);
						return;
					}
					// Receivers registered for UPDATE_TEACHER_COURSE_LIST are told to reload
					// before this screen closes.
					sendBroadcast(new Intent(
							BroadcastActionConfig.UPDATE_TEACHER_COURSE_LIST));
					Shared.showToast(getString(R.string.createCourseSuccess),
							this);
					finish();
				} else {
					Shared.showToast(getString(R.string.createCourseError), this);
				}
			} catch (Exception e) {
				// Invalid JSON or a missing or non-boolean result key ends up here with the same
				// error toast.
				Shared.showToast(getString(R.string.createCourseError), this);
			}
		} else {
			Shared.showToast(getString(R.string.createCourseError), this);
		}
	}

	/**
	 * The adapter reads the static schedule list on every call and keeps no copy. It is attached
	 * only from result code 5 when that list is not empty.
	 */
	class CreateCourseTimeList extends BaseAdapter {

		@Override
		public int getCount() {
			return ToolUtils.courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return ToolUtils.courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only inflated when none is given; each call sets all
			// three texts again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.course_period_time_item, null);
			}
			TextView weekTextView = (TextView) convertView
					.findViewById(R.id.week);
			TextView startTime = (TextView) convertView
					.findViewById(R.id.startTime);
			TextView endTextView = (TextView) convertView
					.findViewById(R.id.endTime);
			startTime.setText(ToolUtils.courseList.get(position)
					.get("startTime1")
					+ ":"
					+ ToolUtils.courseList.get(position).get("startTime2"));
			// Rows show the entry's "week" value, while the submit reads "weekTime" from the same
			// maps.
			weekTextView.setText(ToolUtils.courseList.get(position).get("week"));
			endTextView.setText(ToolUtils.courseList.get(position).get(
					"endTime1")
					+ ":"
					+ ToolUtils.courseList.get(position).get("endTime2"));
			return convertView;
		}

	}
}
