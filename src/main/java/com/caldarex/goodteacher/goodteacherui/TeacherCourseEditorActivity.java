/*
 * Loads one of the teacher's existing courses into an edit form, lets the teacher change it
 * through picker dialogs, child activities and a map, and then posts an update or a delete
 * request. onCreate reads the intent extras and queues two handler messages. Message 3 asks the
 * server for course info, which a worker thread parses into the participant list. Message 6 fills
 * the form from ToolUtils.listTeacherCourses, and from there messages 4, 7 and 10 fill the text
 * fields, the schedule and the map. The schedule lives in the static ToolUtils.courseList, which
 * this screen refills, reads on submit and clears in onDestroy. Server replies arrive through
 * requestSuccess and requestError, which route by request name and touch the UI only through the
 * handler.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.TeacherCourse;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.caldarex.goodteacher.view.HorizontalListView;
import com.caldarex.goodteacher.view.RoundImageView;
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
 * Implements OnHttpRequestListener so that each HttpRequest it starts reports back to
 * requestSuccess or requestError, which tell the requests apart by the name string passed when the
 * request was built.
 */
public class TeacherCourseEditorActivity extends FinalActivity implements
		OnHttpRequestListener {

	/**
	 * Fields marked ViewInject are bound from the layout by FinalActivity once setContentView runs
	 * in onCreate; a click attribute sends taps to btnClick.
	 */
	@ViewInject(id = R.id.all_title_Title)
	TextView titleView = null;
	@ViewInject(id = R.id.all_title_back, click = "btnClick")
	TextView backButton = null;
	@ViewInject(id = R.id.create_course_activity_gallery)
	Gallery mListView;

	@ViewInject(id = R.id.mapsView)
	MapView mMapView;// 定义MapView
	/**
	 * The overlay holding the single course-address marker; onGetAddrResult replaces it on every
	 * successful reverse-geocode result.
	 */
	public MarkOverlay markOverla;// 地图标记
	private TeacherCourse mCourse = null;
	/**
	 * Course detail parsed from the GET_COURSE_INFO reply on a worker thread; only message 8 reads
	 * it.
	 */
	private TeacherCourse applyStudent = null;
	private MapController mMapController = null;// 定义地图管理器
	/**
	 * Parameters shared by the GET_COURSE_INFO request and the delete request: sessionKey and
	 * courseId, put in by onCreate and again by message 3.
	 */
	private Map<String, String> map = null;
	// 定义地图监听器
	public MKMapViewListener mMapListener = null;
	// 地图容器
	FrameLayout mMapViewContainer = null;
	// 定位监听器
	public MyLocationListenner myListener = new MyLocationListenner();
	// 定位提醒监听器
	public NotifyLister mNotifyer = null;
	private View popView = null;
	private MKSearch mkSearch = null;
	// 一个HttpRequest的实例
	private HttpRequest mHttpRequest = null;

	Button testUpdateButton = null;
	EditText indexText = null;
	MyLocationOverlay myLocationOverlay = null;
	/**
	 * Index into ToolUtils.listTeacherCourses of the course being edited, taken from the intent
	 * extra and defaulting to 0.
	 */
	private int position = 0;
	int index = 0;
	LocationData locData = null;
	/**
	 * Picker columns from ToolUtils, reloaded each time one of the picker dialogs opens.
	 */
	private List<ArrayList<String>> list = null;
	/**
	 * Shared by both picker dialogs; their button listeners go through this field, so they act on
	 * whichever dialog was opened last.
	 */
	private Dialog dialog = null;

	private String unit = "1";// 收费单位 0 表示小时 1表示课
	/**
	 * Built on confirm by joining the three price digits money1 + money2 + money3, so "0", "4" and
	 * "0" give "040".
	 */
	private String unitPrice = "000";// 收费标准 如 040表示40 120表示120
	@ViewInject(id = R.id.all_title_other)
	TextView otherButton;
	/**
	 * courseName holds a letter plus a code, such as "C2", after a confirm or a load. courseCode
	 * is that value without its first letter, and courseNum is the class size shown as "N人班".
	 */
	private String courseName = "C";
	private String courseCode = "2";
	private String courseNum = "3";
	private String isTeachHome = "0";// 选择选项，1:表示是，0表示否
	private String courseDateils = "";// 课程详细说明
	private String courseTarget = "";// 课程目标
	private String coursefit = "";// 适合人群
	/**
	 * Decimal-degree strings set from the location search result, from the stored course location
	 * or from a location fix. They are sent as usuallyLocationY and usuallyLocationX.
	 */
	private String myLatitude;
	private String myLongitude;
	/**
	 * Address text; submit refuses to proceed while it is null or empty.
	 */
	private String addres;
	private LoadingDialog loadingDialog = null;

	@ViewInject(id = R.id.create_course_activity_course_type)
	TextView courseType;
	@ViewInject(id = R.id.create_course_activity_course_title)
	TextView courseTitle;
	// 上课时间
	@ViewInject(id = R.id.create_course_activity_course_time)
	TextView courseTime;

	@ViewInject(id = R.id.create_course_activity_course_code)
	TextView courseCodeText;
	@ViewInject(id = R.id.create_course_activity_course_setting)
	TextView totalCourseTime;

	@ViewInject(id = R.id.create_course_activity_determine, click = "btnClick")
	Button determineButton;
	@ViewInject(id = R.id.my_wallet_course_title)
	EditText titleNameEditText;
	@ViewInject(id = R.id.my_wallet_target)
	EditText targeEditText;
	@ViewInject(id = R.id.my_wallet_explain)
	EditText explainEditText;
	@ViewInject(id = R.id.my_wallet_fit)
	EditText fitEditText;

	@ViewInject(id = R.id.create_course_activity_switch)
	CheckBox mSwitch;

	@ViewInject(id = R.id.create_course_activity_fit)
	TextView courseFit;

	@ViewInject(id = R.id.create_course_activity_course_addrewss)
	TextView courseAddress;

	@ViewInject(id = R.id.create_course_activity_target)
	TextView courseTargetText;

	@ViewInject(id = R.id.create_course_activity_layout1, click = "btnClick")
	RelativeLayout layout1;
	@ViewInject(id = R.id.my_wallet_explain)
	EditText courseDetail;
	RelativeLayout layout6;
	@ViewInject(id = R.id.create_course_activity_layout7, click = "btnClick")
	RelativeLayout layout7;
	@ViewInject(id = R.id.create_course_activity_layout8, click = "btnClick")
	RelativeLayout layout8;
	// 课程类型布局
	@ViewInject(id = R.id.create_course_activity_layout_type, click = "btnClick")
	RelativeLayout layoutType;

	// 应报名人数的gallery
	@ViewInject(id = R.id.teacher_course_editor_numGallery)
	HorizontalListView numGallery;
	@ViewInject(id = R.id.teacher_course_editor_numCount)
	TextView numCount;
	@ViewInject(id = R.id.create_course_activity_gallery_layout)
	LinearLayout startCourseTimeLayout;
	// 显示总金额
	private TextView moneyTextView;
	/**
	 * Category id sent with the update; it comes from the loaded course or from the type list
	 * result (code 6).
	 */
	private String categoryID;
	@ViewInject(id = R.id.create_course_activity_del, click = "btnClick")
	Button delCourse;

	/**
	 * Id of the course being edited, from the intent; it goes into the info, update and delete
	 * requests.
	 */
	private String courseId;
	/**
	 * Starts as the intent's courseName extra and is overwritten by message 6 with the stored
	 * course name before message 4 shows it.
	 */
	private String courseEditorTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the application-wide map manager if one exists; otherwise it creates and
		// initialises one with the app key. This happens before setContentView inflates the layout
		// that contains the MapView.
		GoodTeacherApplication app = (GoodTeacherApplication) this
				.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(GoodTeacherApplication.srtKey,
					new GoodTeacherApplication.MyGeneralListener());
		}
		map = new HashMap<String, String>();
		// getExtras() must be non-null here; courseName, position (default 0) and courseId are all
		// read from it.
		courseEditorTitle = this.getIntent().getExtras()
				.getString("courseName");
		position = this.getIntent().getExtras().getInt("position", 0);
		courseId = this.getIntent().getExtras().getString("courseId");
		// Setting the layout triggers the ViewInject binding, so injected views such as
		// otherButton may only be used after this line.
		super.setContentView(R.layout.teacher_course_editor);

		// Seeds the shared request map so that message 3 and the delete request both carry the
		// session and course id.
		map.put("sessionKey",
				((GoodTeacherApplication) getApplication()).sessionKey);
		map.put("courseId", courseId);
		// The message is handled on the main looper after onCreate returns, so the fetch starts
		// once the views are bound.
		handler.sendEmptyMessage(3);
		otherButton.setVisibility(View.INVISIBLE);
		titleView.setText("课程详情");

		mMapController = mMapView.getController();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// Asks for a location scan every 5000 ms, using bd09ll coordinates with GPS enabled.
		option.setScanSpan(5000);

		// Starts at zoom 17; choosing or loading a location later zooms out to 15.
		mMapView.getController().setZoom(17);
		mMapView.getController().enableClick(true);
		// 创建搜索实现类
		mkSearch = new MKSearch();
		// 初始化模块，注册事件监听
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
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				// 检索失败时保留原来的地址
				if (iError != 0 || result == null)
					return;
				addres = result.strAddr;
				courseAddress.setText("授课地点:" + addres);

				Drawable mark = getResources().getDrawable(
						R.drawable.my_mylocation);
				// Both branches build a fresh MarkOverlay with one item at the result point. The
				// else branch first empties the previous overlay, so only the newest point shows a
				// marker.
				if (markOverla == null) {
					OverlayItem item = new OverlayItem(result.geoPt, "", "");
					markOverla = new MarkOverlay(mark, mMapView);
					markOverla.addItem(item);
					mMapView.getOverlays().add(markOverla);
				} else {
					markOverla.removeAll();
					OverlayItem item = new OverlayItem(result.geoPt, "", "");
					markOverla = new MarkOverlay(mark, mMapView);
					markOverla.addItem(item);
					mMapView.getOverlays().add(markOverla);
				}
				// Overlay changes only appear on screen after the MapView refreshes.
				mMapView.refresh();
				handler.sendEmptyMessage(9);
			}
		});

		// 定位初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
		// Message 6 fills every field from the cached course list at index position.
		handler.sendEmptyMessage(6);
		// 在家授课
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isTeachHome = "1";
				} else {
					isTeachHome = "0";
				}
			}
		});
		// Tapping the map opens LocationSearchActivity with state false; the chosen place comes
		// back under request code 4.
		mMapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(TeacherCourseEditorActivity.this,
						LocationSearchActivity.class);
				intent.putExtra("state", false);
				startActivityForResult(intent, 4);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			switch (requestCode) {
			// Codes 1 to 3 come from CreateCourseExplainActivity. Each stores the returned text,
			// and the label shows "not set" for an empty string or "setting complete" otherwise.
			case 1:
				resultContent = data.getExtras().getString("content");
				courseDateils = resultContent;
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
					courseTargetText
							.setText(getString(R.string.settingComplete));
				}
				break;
			case 3:
				// 适合人群
				resultContent = data.getExtras().getString("content");
				coursefit = resultContent;
				if (resultContent.equals("")) {
					courseFit.setText(getString(R.string.noSetting));
				} else {
					courseFit.setText(getString(R.string.settingComplete));
				}
				break;
			// Code 4 stores the chosen place. The decimal strings are scaled to microdegrees for
			// GeoPoint, so 39.915 becomes 39915000. The reverse geocode then updates the label and
			// marker through onGetAddrResult.
			case 4:
				// 上课的地点
				myLatitude = data.getExtras().getString("myLatitude");
				myLongitude = data.getExtras().getString("myLongitude");
				addres = data.getExtras().getString("myPosition");
				courseAddress.setText("授课地点:" + addres);
				mMapController.setZoom(15);
				GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(myLatitude) * 1e6),
						(int) (Double.parseDouble(myLongitude) * 1e6));
				mMapController.animateTo(point);
				/**
				 * 请求地址信息
				 */
				mkSearch.reverseGeocode(point);
				data.removeExtra(myLatitude);
				data.removeExtra(addres);
				data.removeExtra(myLongitude);
				break;
			case 5:
				// 课程时间设置
				handler.sendEmptyMessage(7);
				break;
			case 6:
				// 课程类型
				courseType.setText(data.getExtras().getString("name"));
				categoryID = data.getExtras().getString("categoryId");
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			this.finish();
		}
		return flag;
	}

	@SuppressWarnings("deprecation")
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			this.finish();
			break;
		// Opens the course type list; its result arrives as request code 6.
		case R.id.create_course_activity_layout_type:
			// 课程类型的设置
			Intent intent = new Intent(TeacherCourseEditorActivity.this,
					TeacherCourseListActivity.class);
			intent.putExtra("state", false);
			startActivityForResult(intent, 6);
			break;
		case R.id.create_course_activity_layout1:
			// 课程编码的设置
			popView = getLayoutInflater().inflate(R.layout.course_code_select,
					null);
			if (popView != null) {
				final Button determineButton, cancelButton;
				list = ToolUtils.getCourseCode();
				final ScrollerNumberPicker mNumberPicker1 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker1);
				final ScrollerNumberPicker mNumberPicker2 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker2);
				final ScrollerNumberPicker mNumberPicker3 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker3);

				mNumberPicker1.setData(list.get(0));
				mNumberPicker2.setData(list.get(1));
				mNumberPicker3.setData(list.get(2));
				// Only the first letter of courseName is looked up in the first column, because
				// after a confirm courseName holds the letter plus the code, such as "C2".
				mNumberPicker1.setDefault(list.get(0).indexOf(courseName.substring(0, 1)));
				mNumberPicker2.setDefault(list.get(1).indexOf(courseCode));
				mNumberPicker3.setDefault(list.get(2).indexOf(courseNum));

				mNumberPicker1.setOnSelectListener(numberPickerlistener1);

				mNumberPicker2.setOnSelectListener(numberPickerlistener2);

				mNumberPicker3.setOnSelectListener(numberPickerlistener3);
				determineButton = (Button) popView
						.findViewById(R.id.course_code_select_determine);
				cancelButton = (Button) popView
						.findViewById(R.id.course_code_select_cancel);
				dialog = new Dialog(TeacherCourseEditorActivity.this,
						R.style.MyDialogStyle);
				dialog.setContentView(popView);
				// 取消时恢复滚动前的编号
				final String oldCourseName = courseName, oldCourseCode = courseCode, oldCourseNum = courseNum;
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
				determineButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// With the defaults "C", "2" and "3", this builds "C2" and shows "C2·3人班".
						courseName = courseName.substring(0, 1) + courseCode;
						courseCodeText.setText(courseName + "·" + courseNum
								+ "人班");
					}
				});
			}

			break;
		// Title dialog: the "确定" button is attached as the negative button, and only non-blank
		// trimmed input replaces the title.
		case R.id.create_course_activity_layout2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("课程标题");
			final EditText editText = new EditText(this);
			builder.setView(editText);
			editText.setSingleLine(true);

			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!editText.getText().toString().trim()
									.equals("")) {
								courseTitle.setText(editText.getText()
										.toString().trim());
							}
						}
					});
			builder.show();
			break;
		// Codes 1 to 3 pass the current text so the editor opens pre-filled, with courseTaskName
		// as its heading.
		case R.id.create_course_activity_layout3:
			// 课程详情的编辑
			Intent intent1 = new Intent(TeacherCourseEditorActivity.this,
					CreateCourseExplainActivity.class);
			intent1.putExtra("content", courseDateils);
			intent1.putExtra("courseTaskName", "课程详细说明");
			startActivityForResult(intent1, 1);
			break;
		case R.id.create_course_activity_layout4:
			// 学习目标
			Intent intent2 = new Intent(TeacherCourseEditorActivity.this,
					CreateCourseExplainActivity.class);
			intent2.putExtra("courseTaskName", "学习目标");
			intent2.putExtra("content", courseTarget);
			startActivityForResult(intent2, 2);
			break;
		case R.id.create_course_activity_layout5:
			// 适合人群
			Intent intent3 = new Intent(TeacherCourseEditorActivity.this,
					CreateCourseExplainActivity.class);
			intent3.putExtra("courseTaskName", "适合人群");
			intent3.putExtra("content", coursefit);
			startActivityForResult(intent3, 3);
			break;
		case R.id.create_course_activity_layout7:// 课程时间
			Intent intent4 = new Intent(TeacherCourseEditorActivity.this,
					CourseStartTimeActivity.class);
			startActivityForResult(intent4, 5);
			break;
		// Total hours and price dialog: two digit columns for hours, three for the price and a
		// sixth column for the unit.
		case R.id.create_course_activity_layout8:// 总课时设置
			View popView = getLayoutInflater().inflate(
					R.layout.course_total_select, null);
			if (popView != null) {
				final ScrollerNumberPicker mNumberPicker1, mNumberPicker2, mNumberPicker3, mNumberPicker4, mNumberPicker5, mNumberPicker6;
				// Column 0 of ToolUtils.getCourseTotal feeds the hours tens digit and all three
				// price digits; column 1 feeds the hours units digit. All five digit pickers start
				// at index 0.
				list = ToolUtils.getCourseTotal();
				mNumberPicker1 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker1);
				mNumberPicker2 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker2);
				mNumberPicker3 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker3);
				mNumberPicker4 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker4);
				mNumberPicker5 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker5);
				mNumberPicker6 = (ScrollerNumberPicker) popView
						.findViewById(R.id.numberPicker6);
				moneyTextView = (TextView) popView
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
				// The unit column has index 0 for per hour and index 1 for per lesson, matching
				// unit codes "0" and "1".
				ArrayList<String> data = new ArrayList<String>();
				data.add("¥每小时");
				data.add("¥每课");
				mNumberPicker6.setData(data);
				if (unit.equals("0")) {
					mNumberPicker6.setDefault(0);
				} else {
					mNumberPicker6.setDefault(1);
				}

				// 取消时恢复打开前的课时、单价和单位
				final String oldTotalTime1 = totalTime1, oldTotalTime2 = totalTime2, oldUnitPrice = unitPrice, oldUnit = unit;
				totalTime1 = "0";
				totalTime2 = "1";
				money1 = "0";
				money2 = "0";
				money3 = "0";
				unitPrice = "000";
				mNumberPicker1.setOnSelectListener(numberPickerlistener4);
				mNumberPicker2.setOnSelectListener(numberPickerlistener5);
				mNumberPicker3.setOnSelectListener(numberPickerlistener6);
				mNumberPicker4.setOnSelectListener(numberPickerlistener7);
				mNumberPicker5.setOnSelectListener(numberPickerlistener8);
				mNumberPicker6.setOnSelectListener(numberPickerlistener9);
				// Computes the preview total from the freshly reset values through message 1.
				handler.sendEmptyMessage(1);
				final Button determineButton1, cancelButton1;
				determineButton1 = (Button) popView
						.findViewById(R.id.course_code_select_determine);
				cancelButton1 = (Button) popView
						.findViewById(R.id.course_code_select_cancel);
				dialog = new Dialog(this, R.style.MyDialogStyle);
				dialog.setContentView(popView);
				// Back cannot close this dialog, so it only closes through its two buttons and the
				// cancel button's restore always runs on that path.
				dialog.setCancelable(false);
				dialog.show();
				cancelButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						totalTime1 = oldTotalTime1;
						totalTime2 = oldTotalTime2;
						unitPrice = oldUnitPrice;
						unit = oldUnit;
						dialog.dismiss();
					}
				});
				determineButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With hours "1" and "2", price digits "0", "4" and "0", and unit "1", the
						// label becomes "1\t2\tx\t040\t\t每课".
						unitPrice = money1 + money2 + money3;
						if (unit.equals("0")) {
							totalCourseTime.setText(totalTime1 + "\t" + totalTime2
									+ "\tx\t" + unitPrice + "\t\t" + "每小时");
						} else {
							totalCourseTime.setText(totalTime1 + "\t" + totalTime2
									+ "\tx\t" + unitPrice + "\t\t" + "每课");
						}

						dialog.dismiss();

					}
				});
			}
			break;
		// Submit runs its checks in a fixed order: network, address, type, code, title, target,
		// detail, fit, schedule and total hours. The first failure shows a toast and breaks, so
		// only one message appears at a time.
		case R.id.create_course_activity_determine:// 确定按钮
			if (!NetworkUtil.isNetworkConnected(TeacherCourseEditorActivity.this)) {
				Shared.showToast(
						getResources().getString(R.string.networdError),
						TeacherCourseEditorActivity.this);
				break;
			}
			if (addres == null || addres.equals("")) {
				Shared.showToast("获取授课区域位置失败!",
						TeacherCourseEditorActivity.this);
				break;
			}
			if (courseType.getText().toString()
					.equals(getString(R.string.noSetting))) {
				Shared.showToast("请选择课程类型!",
						TeacherCourseEditorActivity.this);
				break;
			}

			if (courseCodeText.getText().toString()
					.equals(getString(R.string.noSetting))) {
				Shared.showToast("请选择课程编号!",
						TeacherCourseEditorActivity.this);
				break;
			}

			if (titleNameEditText.getText().toString().equals("")) {
				titleNameEditText.setError("课程标题!");
				Shared.showToast("请填写课程标题",
						TeacherCourseEditorActivity.this);
				break;
			}
			if (targeEditText.getText().toString().equals("")) {
				targeEditText.setError("学习目标!");
				Shared.showToast("请填写学习目标!",
						TeacherCourseEditorActivity.this);
				break;
			}
			if (courseDetail.getText().toString().equals("")) {
				courseDetail.setError("课程详细说明!");
				Shared.showToast("请填写课程详细说明!",
						TeacherCourseEditorActivity.this);
				break;
			}
			if (fitEditText.getText().toString().equals("")) {
				fitEditText.setError("适合人群!");
				Shared.showToast("请填写适合人群!",
						TeacherCourseEditorActivity.this);
				break;
			}

			if (ToolUtils.courseList == null
					|| ToolUtils.courseList.size() == 0) {
				Shared.showToast("请设置课程时间!",
						TeacherCourseEditorActivity.this);
				break;
			}
			if (totalCourseTime.getText().toString()
					.equals(getString(R.string.noSetting))) {
				Shared.showToast("请选择总课时!",
						TeacherCourseEditorActivity.this);
				break;
			}

			// The loading dialog is closed by message 2, which both request callbacks send.
			loadingDialog = null;
			loadingDialog = new LoadingDialog(TeacherCourseEditorActivity.this,
					getString(R.string.newCourseUPload));
			loadingDialog.ladingShow(1.0f);
			// This local map shadows the field, so the update parameters stay out of the map that
			// the info and delete requests use.
			Map<String, String> map = new HashMap<String, String>();
			map.put("price", unitPrice);
			map.put("categoryID", categoryID);
			map.put("remark", "01");
			// The two hour digits are joined as text, so "1" and "2" give "12".
			map.put("totalHours", totalTime1 + totalTime2);
			map.put("isTeachHome", isTeachHome);
			map.put("courseId", courseId);
			map.put("unit", unit);
			// X carries the longitude and Y the latitude, the same pairing message 10 reads back
			// from the course's location map.
			map.put("usuallyLocationX", myLongitude);
			map.put("usuallyLocationY", myLatitude);
			map.put("coursenum", courseNum);
			map.put("name", titleNameEditText.getText().toString());
			map.put("description", courseDetail.getText().toString());
			map.put("address", addres);
			map.put("suit", fitEditText.getText().toString());
			map.put("number", courseName);
			map.put("purpose", targeEditText.getText().toString());
			map.put("sessionKey",
					((GoodTeacherApplication) getApplication()).sessionKey);
			// The first schedule entry's issametime decides the time format; all four date fields
			// are set to today's date.
			String resultString = ToolUtils.courseList.get(0).get("issametime");

			String curDate = getNowTime(new Date());// 获取当前的日期
			map.put("signUpStartDate", curDate);
			map.put("signUpEndDate", curDate);
			map.put("teachStartDate", curDate);
			map.put("teachEndDate", curDate);
			map.put("issametime", resultString);
			// Same time every day: one start and one end, each made by joining the entry's two
			// parts with a colon.
			if (resultString.equals("1")) {
				map.put("teachStartTime",
						ToolUtils.courseList.get(0).get("startTime1") + ":"
								+ ToolUtils.courseList.get(0).get("startTime2"));
				map.put("teachEndTime",
						ToolUtils.courseList.get(0).get("endTime1") + ":"
								+ ToolUtils.courseList.get(0).get("endTime2"));
			} else {
				// Different times per day: the keys take each entry's weekTime as a suffix, so
				// weekTime "3" adds teachTime_3, start_3 and end_3.
				for (int i = 0; i < ToolUtils.courseList.size(); i++) {
					Map<String, String> map1 = ToolUtils.courseList.get(i);
					String weekTime = map1.get("weekTime");
					map.put("teachTime_" + weekTime, weekTime);
					map.put("start_" + weekTime,
							map1.get("startTime1") + ":"
									+ map1.get("startTime2"));
					map.put("end_" + weekTime,
							map1.get("endTime1") + ":" + map1.get("endTime2"));
				}
			}

			// Joins every weekTime with commas and no trailing comma, such as "1,3,5".
			StringBuffer stringBuffer = new StringBuffer();
			// 1，2，3，4，5
			for (int i = 0; i < ToolUtils.courseList.size(); i++) {
				Map<String, String> map2 = ToolUtils.courseList.get(i);
				String weekTime = map2.get("weekTime");
				if (i == ToolUtils.courseList.size() - 1) {
					stringBuffer.append(weekTime);
				} else {
					stringBuffer.append(weekTime + ",");
				}
			}

			map.put("teachTime", stringBuffer.toString());
			// requestSuccess matches this reply by the name UPDATE_TRAINING_COURSE.
			mHttpRequest = new HttpRequest("POST",
					"http://courses.example/gtapi/app/update_teach_course", "UPDATE_TRAINING_COURSE",
					map);
			mHttpRequest.setOnRequestListener(this);
			mHttpRequest.runRequest();
			break;
		// Delete asks for confirmation first; the cancel button has a null listener and simply
		// closes the dialog.
		case R.id.create_course_activity_del:
			// 删除的操作

			AlertDialog.Builder builder4 = new AlertDialog.Builder(
					TeacherCourseEditorActivity.this);
			builder4.setTitle(getString(R.string.exitTitle));
			builder4.setMessage("是否删除该课程?");
			builder4.setNegativeButton(getString(R.string.cancel), null);
			builder4.setNeutralButton("删除",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							loadingDialog = new LoadingDialog(
									TeacherCourseEditorActivity.this,
									getString(R.string.submitLoading));
							loadingDialog.ladingShow(1.0f);
							// The field has to be qualified here because the local map declared in
							// the submit case shares the switch's scope.
							mHttpRequest = new HttpRequest("POST",
									"http://courses.example/gtapi/app/disable_teach_course",
									"DELETE_TRAINING_COURSE",
									TeacherCourseEditorActivity.this.map);
							mHttpRequest
									.setOnRequestListener(TeacherCourseEditorActivity.this);
							mHttpRequest.runRequest();
						}
					});
			builder4.show();

			break;
		}

	}

	/**
	 * Created on the main thread, so every message runs on the UI thread. This lets the parsing
	 * thread and the request callbacks reach the views only through the message codes below.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 处理UI改动
				totalMonty = Integer.valueOf(totalTime1 + totalTime2)
						* Integer.valueOf(money1 + money2 + money3);
				moneyTextView.setText(totalMonty + "");
				break;
			case 2:
				// 取消加载布局
				if (loadingDialog != null) {
					loadingDialog.ladingDismess();
				}
				break;
			// Fetches the participant detail only when a network is connected; otherwise nothing
			// is sent and no message follows.
			case 3:
				// 当前查看课程的详情
				if (NetworkUtil
						.isNetworkConnected(TeacherCourseEditorActivity.this)) {
					map.put("sessionKey", ((GoodTeacherApplication) getApplication()).sessionKey);
					map.put("courseId", courseId);
					mHttpRequest = new HttpRequest("GET", "http://courses.example/gtapi/app/get_course_info", "GET_COURSE_INFO", map);
				    mHttpRequest.setOnRequestListener(TeacherCourseEditorActivity.this);
					mHttpRequest.runRequest();
				}
				break;
			// Copies the loaded strings into the inputs, rendering the stored texts as HTML
			// through Html.fromHtml.
			case 4:
				// 给界面初始化赋值
				titleNameEditText.setText(courseEditorTitle);
				courseCodeText.setText(courseName + "·" + courseNum + "人班");
				courseDetail
						.setText(Html.fromHtml(courseDateils));
				targeEditText.setText(Html.fromHtml(courseTarget));
				fitEditText.setText(Html.fromHtml(coursefit));
				if (isTeachHome.equals("1")) {
					mSwitch.setChecked(true);
				}
				break;

			// Replaces the shared schedule list with a new empty one before copying in the stored
			// course's entries.
			case 6:
				// 获取到课程课程的信息
				ToolUtils.courseList = new ArrayList<Map<String, String>>();
				if (ToolUtils.listTeacherCourses != null
						&& ToolUtils.listTeacherCourses.size() > 0) {
					mCourse = ToolUtils.listTeacherCourses.get(position);

					if (mCourse != null) {
						// 获取总课时
						String totalCourse = mCourse.getTotalHours();

						// The stored total hours are split into digits: "12" gives totalTime1 "1"
						// and totalTime2 "2". A single digit such as "8" sets only totalTime2 and
						// keeps totalTime1 at "0"; any other length keeps both current values.
						if (totalCourse.length() == 2) {
							totalTime2 = String.valueOf(totalCourse.charAt(1));
							totalTime1 = String.valueOf(totalCourse.charAt(0));
						} else if (totalCourse.length() == 1) {
							totalTime2 = String.valueOf(totalCourse.charAt(0));
						}
						// 课程的编码
						courseName = mCourse.getCourseID();
						courseCode = courseName.substring(1);
						courseNum = mCourse.getCoursenum();
						courseTarget = mCourse.getPurpose();
						courseDateils = mCourse.getDescription();
						coursefit = mCourse.getSuit();
						courseEditorTitle = mCourse.getName();
						isTeachHome = mCourse.getIsteachhome();
						categoryID = mCourse.getCategoryID();
						courseType.setText(mCourse.getCategoryName());
						unitPrice = mCourse.getPrice();
						unit = mCourse.getUnit();
						if (unit.equals("0")) {
							totalCourseTime.setText(totalTime1 + "\t"
									+ totalTime2 + "\tx\t" + unitPrice
									+ "\t\t" + "每小时");
						} else {
							totalCourseTime.setText(totalTime1 + "\t"
									+ totalTime2 + "\tx\t" + unitPrice
									+ "\t\t" + "每课");
						}

						// The stored time slots are copied into ToolUtils.courseList, and message
						// 7 then shows them.
						if (mCourse.getTeachdurationtimeList() != null) {

							// 获取到课程时间数据
							for (int i = 0; i < mCourse
									.getTeachdurationtimeList().size(); i++) {
								ToolUtils.courseList.add(mCourse
										.getTeachdurationtimeList().get(i));
							}
							handler.sendEmptyMessage(7);

						}
						// Message 4 fills the text inputs and message 10 moves the map to the
						// stored location.
						handler.sendEmptyMessage(4);
						handler.sendEmptyMessage(5);
						handler.sendEmptyMessage(10);
					}

				}

				break;
			// With an empty or null schedule, the gallery is hidden. Otherwise issametime "1"
			// labels it "每天", and any other value labels it "每天时段不同".
			case 7:
				// 完善课程的信息
				if (ToolUtils.courseList == null
						|| ToolUtils.courseList.size() == 0) {
					courseTime.setText(getString(R.string.noSetting));
					startCourseTimeLayout.setVisibility(View.GONE);
				} else {
					if (ToolUtils.courseList.get(0).get("issametime")
							.equals("1")) {
						startCourseTimeLayout.setVisibility(View.VISIBLE);
						mListView.setAdapter(new CreateCourseTimeList());
						courseTime.setText("每天");
					} else {
						startCourseTimeLayout.setVisibility(View.VISIBLE);
						mListView.setAdapter(new CreateCourseTimeList());
						courseTime.setText("每天时段不同");
					}

				}
				break;
			// Remaining seats are coursenum minus signUpCount, so 10 and 3 give 7. The adapter's
			// cell count is coursenum itself.
			case 8:
				// 显示参加课程的学生
				List<Map<String, String>> mList = applyStudent
						.getParticipationList();
				int total = Integer.valueOf(applyStudent.getCoursenum());
				if (mList != null) {

					CourseParticipateAdapter adapter = new CourseParticipateAdapter(
							mList, TeacherCourseEditorActivity.this,
							Integer.valueOf(applyStudent.getCoursenum()));
					numGallery.setAdapter(adapter);
				}
				int curNum = applyStudent.getSignUpCount();
				numCount.setText(getResources().getString(
						R.string.invitationCurPeopleInstructions)
						+ applyStudent.getSignUpCount()
						+ "名,"
						+ "还有"
						+ (total - curNum) + "个名额");

				break;

			// The stored location map uses "y" for latitude and "x" for longitude. The point is
			// scaled to microdegrees and reverse-geocoded to refresh the marker.
			case 10:
				myLatitude = mCourse.getLocationMap().get("y");
				myLongitude = mCourse.getLocationMap().get("x");
				addres = mCourse.getAddress();
				courseAddress.setText("授课地点:" + addres);
				mMapController.setZoom(15);
				GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(myLatitude) * 1e6),
						(int) (Double.parseDouble(myLongitude) * 1e6));
				mMapController.animateTo(point);
				mkSearch.reverseGeocode(point);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Plain itemized overlay used for the single address marker.
	 */
	class MarkOverlay extends ItemizedOverlay<OverlayItem> {

		public MarkOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

	}

	/**
	 * Formats a date as yyyy-MM-dd, creating a new formatter on each call.
	 */
	private static String getNowTime(Date date) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		return d.format(date);
	}

	/**
	 * Passes the activity pause and resume through to the MapView.
	 */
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

	/**
	 * Empties and drops the shared schedule so the next screen starts without it. It also destroys
	 * the application's map manager, so the next onCreate builds a new one through the null check
	 * at its start.
	 */
	@Override
	protected void onDestroy() {
		if (ToolUtils.courseList != null) {
			ToolUtils.courseList.clear();
		}
		ToolUtils.courseList = null;
		if (mMapView != null) {
			try {
				mMapView.destroy();
			} catch (Exception e) {
			}
			mMapView = null;
		}
		GoodTeacherApplication app = (GoodTeacherApplication) this
				.getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}

		super.onDestroy();
	}

	/**
	 * Passes the MapView's saved state through the activity bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 监听函数，有更新位置的时候，格式化成字符串，输出到屏幕中
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			Log.d("ddd", "定位" + location.getLatitude());
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			myLatitude = String.valueOf(location.getLatitude());
			myLongitude = String.valueOf(location.getLongitude());
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			if (mMapView != null) {
				mMapView.refresh();

			}

			// Degrees are scaled by 1e6 to the integer microdegrees that GeoPoint takes.
			GeoPoint point = new GeoPoint(
					(int) (locData.latitude * 1e6), // 纬度
					(int) (locData.longitude * 1e6)); // 经度
			mMapController.animateTo(point);
			mkSearch.reverseGeocode(point);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * 继承MyLocationOverlay重写dispatchTap实现点击处理
	 * 
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}

	/**
	 * Listeners 1 to 3 act only in endSelect, so a field changes when scrolling stops, not while
	 * it is moving.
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
	/**
	 * totalTime1 and totalTime2 are the tens and units digits of the total hours, money1 to money3
	 * are the three price digits, and totalMonty is the preview total.
	 */
	private String totalTime1 = "0";
	private String totalTime2 = "1";
	private String money1 = "0";
	private String money2 = "0";
	private String money3 = "0";
	private int totalMonty;
	/**
	 * Listeners 4 to 8 each store their digit and send message 1, so the preview total follows
	 * every settled picker.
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
	/**
	 * Maps the unit label back to its code: "¥每小时" gives "0", and any other label gives "1".
	 */
	ScrollerNumberPicker.OnSelectListener numberPickerlistener9 = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {

		}

		@Override
		public void endSelect(int id, String text) {
			if (text.equals("¥每小时")) {
				unit = "0";
			} else {
				unit = "1";
			}
		}

	};

	/**
	 * Holds the text last returned from CreateCourseExplainActivity.
	 */
	String resultContent = "";

	@Override
	public void requestError(String errorMsg, String requestName) {
		Log.e("eee", "出错了" + errorMsg);
		handler.sendEmptyMessage(2);

	}

	@Override
	public void requestSuccess(String res, String requestName, String url) {
		Log.e("ddd", res);
		handler.sendEmptyMessage(2);

		if (requestName.equals("UPDATE_TRAINING_COURSE")) {
			if (res.length() > 10) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					boolean result = jsonObject.getBoolean("result");
					if (result) {
						sendBroadcast(new Intent(
								BroadcastActionConfig.UPDATE_TEACHER_COURSE_LIST));
						Shared.showToast(getString(R.string.updateSuccess),
								TeacherCourseEditorActivity.this);

						this.finish();
					} else {
						Shared.showToast(getString(R.string.updateError),
								TeacherCourseEditorActivity.this);
					}
				} catch (Exception e) {
					Shared.showToast(getString(R.string.updateError),
							TeacherCourseEditorActivity.this);
				}
			} else {
				Shared.showToast(getString(R.string.updateError),
						TeacherCourseEditorActivity.this);
			}
		} else if (requestName.equals("DELETE_TRAINING_COURSE")) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				boolean result = jsonObject.getBoolean("result");
				if (result) {
					sendBroadcast(new Intent(
							BroadcastActionConfig.UPDATE_TEACHER_COURSE_LIST));
					Shared.showToast(getString(R.string.delSurress),
							TeacherCourseEditorActivity.this);

					this.finish();
				} else {
					Shared.showToast(getString(R.string.delError),
							TeacherCourseEditorActivity.this);
				}
			} catch (Exception e) {
				Shared.showToast(getString(R.string.delError),
						TeacherCourseEditorActivity.this);
			}
		} else if (requestName.equals("GET_COURSE_INFO")) {
			new ParseTeacherCourseDetail(res, requestName).start();
		}

		else {
			if (res.length() > 10) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					boolean result = jsonObject.getBoolean("result");
					if (result) {
						if (jsonObject.toString().contains("insert failure")) {
							Shared.showToast("插入出错!\t2002",
									TeacherCourseEditorActivity.this);
						} else {
							sendBroadcast(new Intent(
									BroadcastActionConfig.UPDATE_TEACHER_COURSE_LIST));
							Shared.showToast(
									getString(R.string.createCourseSuccess),
									TeacherCourseEditorActivity.this);
							// 退出当前界面
							this.finish();
						}

					} else {
						Shared.showToast(
								getString(R.string.createCourseError),
								TeacherCourseEditorActivity.this);
					}
				} catch (Exception e) {
					Shared.showToast(getString(R.string.createCourseError),
							TeacherCourseEditorActivity.this);
				}
			} else {
				Shared.showToast(getString(R.string.createCourseError),
						TeacherCourseEditorActivity.this);
			}
		}
	}

	/**
	 * 获取课程的时间gallery的adapter
	 * 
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
			// Reuses convertView when given one. Each entry map supplies week, startTime1,
			// startTime2, endTime1 and endTime2.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.course_period_time_item, null);
			}
			TextView weekText = (TextView) convertView.findViewById(R.id.week);
			TextView startText = (TextView) convertView
					.findViewById(R.id.startTime);
			TextView endText = (TextView) convertView
					.findViewById(R.id.endTime);
			startText.setText(ToolUtils.courseList.get(position).get(
					"startTime1")
					+ ":"
					+ ToolUtils.courseList.get(position).get("startTime2"));
			weekText.setText(ToolUtils.courseList.get(position).get("week"));
			endText.setText(ToolUtils.courseList.get(position).get("endTime1")
					+ ":"
					+ ToolUtils.courseList.get(position).get("endTime2"));
			return convertView;
		}
	}

	// 解析课程详情，得到已报名的用户

	class ParseTeacherCourseDetail extends Thread {

		private String con = null;
		private String type = null;

		public ParseTeacherCourseDetail(String string, String type) {
			this.con = string;
			this.type = type;
		}

		@Override
		public void run() {
			if (type.equals("GET_COURSE_INFO")) {
				applyStudent = JsonParse.getInstance().parseTeacherCoursesDetail(
						con, false);
				if (applyStudent != null) {
					handler.sendEmptyMessage(8);
				}
			}

		}
	}

	/**
	 * 报名参加的学生 Adapter中
	 * */

	class CourseParticipateAdapter extends BaseAdapter {

		/**
		 * size is the course's seat count, not the number of participants, so the gallery shows
		 * one cell per seat.
		 */
		private List<Map<String, String>> mList = null;

		private Activity activate = null;
		private int size = 0;
		private ImageLoader mImageLoader;
		private DisplayImageOptions options;

		public CourseParticipateAdapter(List<Map<String, String>> mList,
				Activity activate, int count) {
			this.mList = mList;
			size = count;
			this.activate = activate;
			mImageLoader = BitmapTools.initImageLoader(activate, mImageLoader,
					"test");
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.defaultpic)
					.showImageForEmptyUri(R.drawable.image_failed)
					.showImageOnFail(R.drawable.image_failed)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			// Returns the seat total, not the participant count: 10 seats with 3 sign-ups give 10
			// cells.
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activate.getLayoutInflater().inflate(
						R.layout.course_paricipste_item, null);

			}
			RoundImageView mImageView = (RoundImageView) convertView
					.findViewById(R.id.course_paricipste_image);
			try {

				// Loads the participant photo from the service's base path, using the stub, empty
				// and fail images with memory and disk caching. For a seat past the end of mList,
				// such as seat 5 of 10 with 3 sign-ups, the lookup throws and the catch shows the
				// def_s image instead.
				mImageLoader.displayImage(
						"http://courses.example/gtapi/"
								+ mList.get(position).get("photo"), mImageView,
						options);
			} catch (Exception e) {
				mImageView.setImageResource(R.drawable.def_s);
			}
			return convertView;
		}
	}

}
