/*
 * Performs a one-shot location lookup with the Baidu location SDK, optionally showing it on a map.
 * startPositioning configures the map view if one was given, creates the reverse-geocoding search,
 * and starts a location client with a 5000 ms scan span. On the first fix the listener reports the
 * coordinates through positioningOver and unregisters itself. When a map view exists it also
 * updates the overlay and asks for a reverse geocode, whose result reports city and address.
 * Teardown runs through handler message 2, which destroys the map view and the application's
 * BMapManager and stops the client. It is sent at once when there is no map view, or after the
 * address arrives when isFirst is true.
 */
package com.caldarex.goodteacher.baidu.map;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.caldarex.goodteacher.application.GoodTeacherApplication;

public class MapPositioning {
	private Activity activity;
	private BMapManager mBMapMan;
	private MapView mMapView;
	/**
	 * Must be set through setOnMyCurrentCoordinatesListener before results arrive, since both
	 * callbacks dereference it.
	 */
	private positioningOver mOver = null;
	private MKSearch mSearch = null;	// 搜索模块
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay  myLocationOverlay = null;
	private MapController mMapController = null;
	boolean isLocationClientStop = false;//是否停止处理定位结果
    boolean isRequest = false;
    boolean isFirstLoc = true;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a thread that has one, such as the UI thread.
     */
    Handler handler=new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 2:
    			Log.d("eee", "定位完成");
    			// 定位完成后销毁地图，回收mapView的资源		
    			if (mMapView != null) {
    				mMapView.destroy();
    			}

    			GoodTeacherApplication app = (GoodTeacherApplication)activity.getApplication();
    			// Clearing the application's shared field makes GoodTeacherApplication.onTerminate
    			// skip a second destroy and lets initEngineManager create a new manager later.
    			if (app.mBMapManager != null) {
    				app.mBMapManager.destroy();
    				app.mBMapManager = null;
    			}
    			if(mLocClient != null)
    			{
    				mLocClient.stop();
    			}

    			break;
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    	
    };
    private boolean isFirst;
    
	/**
	 * view may be null for a lookup without a map; first decides whether teardown follows the
	 * reverse-geocode result.
	 */
	public MapPositioning(Activity acty,BMapManager bMapManager,MapView view,boolean first){
		activity=acty;
		mBMapMan=bMapManager;
		mMapView=view;
		isFirst=first;
	}
	private void initSearch(){
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new AbstractMapSearchResult()
		{
			//获取地址信息的结果
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// On a nonzero error no callback fires, so the isFirst teardown is not sent from
				// here.
				if (error != 0) {
					return;
				}
				//地理编码：通过地址得到坐标点
				if(res.type == 0){
					// Coordinates arrive in millionths of a degree, for example 31241248 / 1000000
					// = 31.241248.
					double latitude = (double) res.geoPt.getLatitudeE6() / 1000000;//纬度   
					double longitude = (double) res.geoPt.getLongitudeE6()/ 1000000;//经度   

					String strInfo = String.format("纬度：%f 经度：%f",   
							latitude,   
							longitude);   

					Log.d("ddd", ""+strInfo);
					//地图移动到该点
					mMapController.animateTo(res.geoPt);
					mMapView.refresh();

				}
				if (res.type == 1){
					//反地理编码：通过经纬度得到具体地址信息
					Log.d("eee", ""+res.strAddr);
					mOver.myCurrentAddress(res.addressComponents.city,res.strAddr);
					if(isFirst)
						handler.sendEmptyMessage(2);
					
				}

			}
		});
	}
	/**
	 * 开始定位
	 */
	public void startPositioning(){
		// Zoom level 14, click handling and built-in zoom controls apply only when a map is shown.
		if(mMapView!=null){
			mMapController=mMapView.getController();
			mMapView.getController().setZoom(14);
			mMapView.getController().enableClick(true);
			mMapView.setBuiltInZoomControls(true);
		}
		
		// Created before the client starts so mSearch exists when the first fix triggers
		// reverseGeocode.
		initSearch();
		//定位我当前地址
		mLocClient = new LocationClient(activity);
		//设置一个地图的地理坐标点
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span in milliseconds; only the first fix is handled, because the listener
		// unregisters after it.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		if (mMapView!=null) {
			//添加我的位置图层
			myLocationOverlay = new locationOverlay(mMapView);
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mMapView.refresh();
		}
	}
	
	/**
	 * 定义定位完返回的方法
	 *
	 */
	public interface positioningOver{
		
		/**
		 * 返回我当前的位置信息
		 */
		void myCurrentAddress(String currentCity,String currentAddress );
		/**
		 * 返回我当前位置的经纬度
		 */
		void currentCoordinates(double locationLatitude,double locationLongitude);
	}
	/**
	 * 设置定位回调
	 */
	public void setOnMyCurrentCoordinatesListener(positioningOver over){
		mOver=over;
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// A null location is skipped while the listener stays registered, so the next scan can
			// still deliver a fix.
			if (location == null)
				return ;
			if(isLocationClientStop) return;
			try{
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				mOver.currentCoordinates(locData.latitude, locData.longitude);
				if(mMapView != null){
					myLocationOverlay.setData(locData);
					// Degrees convert to integer millionths, e.g. 31.241248 * 1e6 gives 31241248;
					// the int cast truncates any remaining fraction.
					mSearch.reverseGeocode(new GeoPoint((int)(locData.latitude * 1e6), (int)(locData.longitude*1e6)));
					mMapView.refresh();
				}
				//定位响应后不再接受定位
				mLocClient.unRegisterLocationListener(myListener);
				// Without a map no reverse geocode is requested, so teardown is triggered
				// immediately.
				if(mMapView == null)
					handler.sendEmptyMessage(2);
			}
			catch(Exception e)
			{
				
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		
	}
	
	public class locationOverlay extends MyLocationOverlay{

        public locationOverlay(MapView mapView) {
            super(mapView);
        }

        @Override
        protected boolean dispatchTap() {
            // Returning true consumes taps on the my-location marker.
            return true;
        }
		
	}

	
}
