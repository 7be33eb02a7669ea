/*
 * Lets the user pick a place, either by geocoding typed text or by taking one location fix and
 * reverse geocoding it. Both paths end in the same search callback. That callback fills the
 * latitude, longitude and address fields, writes the address into the input box and moves the map
 * there. The confirm button returns those three values only once an address has been found. The
 * location client is started and stopped through the handler, and the map view follows the
 * activity's pause, resume and destroy.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.baidu.map.AbstractMapSearchResult;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.shared.Shared;

/**
 * 选择位置页面：输入地址搜索，或定位我的位置
 * 确定后返回 myLatitude、myLongitude、myPosition
 */
public class LocationSearchActivity extends BaseActivity {
	private EditText addressEditText = null;
	private Button searchButton, gpsButton = null;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MKSearch mkSearch = null;// 搜索模块
	private LocationClient mLocClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private String myLatitude, myLongitude, myPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoodTeacherApplication app = (GoodTeacherApplication) getApplication();
		// Creates and initialises the application's shared map manager only if none exists yet.
		// This runs before setContentView, so the manager exists when the layout's MapView is
		// built.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(GoodTeacherApplication.srtKey, new GoodTeacherApplication.MyGeneralListener());
		}
		setContentView(R.layout.map_search_activity);
		findViews();

		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapManager, new AbstractMapSearchResult() {
			// 地址搜索和反地理编码的结果
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// On an error or an empty point, the earlier values stay as they were, so a later
				// confirm still returns the previous place.
				if (error != 0 || res == null || res.geoPt == null) {
					Shared.showToast(getString(R.string.hintNoLocation), LocationSearchActivity.this);
					return;
				}
				// Points arrive in millionths of a degree, so 39915000 becomes 39.915.
				myLatitude = String.valueOf(res.geoPt.getLatitudeE6() / 1e6);
				myLongitude = String.valueOf(res.geoPt.getLongitudeE6() / 1e6);
				myPosition = res.strAddr;
				addressEditText.setText(myPosition);
				addressEditText.setSelection(addressEditText.getText().length());
				mMapController.animateTo(res.geoPt);
				mMapView.refresh();
			}
		});

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);

		// 完善个人信息（state 为 true）时先定位我的位置
		if (getIntent().getBooleanExtra("state", false)) {
			handler.sendEmptyMessage(1);
		}
	}

	private void findViews() {
		getTopTitle();
		setGoodTeacherTitle("选择位置");
		otherButton.setText(getString(R.string.determine));
		addressEditText = (EditText) findViewById(R.id.addressTv);
		searchButton = (Button) findViewById(R.id.adrSearchIb);
		gpsButton = (Button) findViewById(R.id.mapGPsBtn);
		mMapView = (MapView) findViewById(R.id.mapsView);
		searchButton.setOnClickListener(this);
		gpsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:
			// Only the address is checked, because the search callback sets latitude and longitude
			// together with it.
			if (myPosition == null) {
				Shared.showToast(getString(R.string.hintNoLocation), this);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("myLatitude", myLatitude);
			intent.putExtra("myLongitude", myLongitude);
			intent.putExtra("myPosition", myPosition);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.adrSearchIb:
			String address = addressEditText.getText().toString().trim();
			if (isTextEmpty(address)) {
				showError(addressEditText, getString(R.string.position_hint));
				return;
			}
			// Geocoding is limited to the city currently selected in the application, and the
			// result comes back through onGetAddrResult.
			mkSearch.geocode(address, ((GoodTeacherApplication) getApplication()).curSelectCityName);
			break;
		case R.id.mapGPsBtn:
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 开始定位
				addressEditText.setText("");
				addressEditText.setHint(getString(R.string.positioningHint));
				// The box is cleared first so the hint shows while waiting for the fix.
				mLocClient.start();
				break;
			case 2:// 关闭定位
				mLocClient.stop();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 定位SDK监听函数，定位到后查询该点的地址
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Stops the client after the first fix, so each start gives one reading.
			handler.sendEmptyMessage(2);
			// Degrees are turned into whole millionths by truncation, so 39.9151234 becomes
			// 39915123.
			mkSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)));
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopped again here in case the screen closes before any fix arrives.
		mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
}
