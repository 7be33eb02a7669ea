/*
 * Static helpers shared by the screens. They check whether a service is running, show a single
 * reused Toast, cache city and nearby-teacher lists in SharedPreferences, compute great-circle
 * distance and open the login screen. The preference helpers write with commit, so they block
 * until the data reaches disk.
 */
package com.caldarex.goodteacher.shared;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.caldarex.goodteacher.goodteacherui.LoginActivity;
import com.caldarex.goodteacher.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Map;

public class Shared {
	
	public static  Map<String, String> map = null;
	
	public static  Map<String, String> mapUserListMap = null;
	
	private static Toast mToast = null;
	
	public static boolean isWorked(String serviceName,Context context){
		
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// At most 30 running services are returned, so a service beyond that limit is reported as
		// not running.
		ArrayList<ActivityManager.RunningServiceInfo> runningService =(ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(30);
		 
		for (int i = 0; i < runningService.size(); i++) {
			// The comparison uses the full class name, so serviceName must be fully qualified.
			if(runningService.get(i).service.getClassName().toString().equals(serviceName)){
				return true;
			}
		}
		return false;
	}
	
	public static void showToast(String con,Context context){
		try{
			// One Toast is reused, so a new message replaces the text of one still showing instead
			// of queuing behind it. The Toast keeps the context from the first call.
			if(mToast == null){
				mToast = Toast.makeText(context, con, Toast.LENGTH_SHORT);
			}else{
				mToast.setText(con);
			}
			mToast.show();	
		}catch(Exception e){
			
		}
		
	}
	
	public static void isNetwordConnection(Context context){
		
		NetworkUtil.isNetworkConnected(context);
	}
	
	public static void saveCityList(Context context,String cityList){
		SharedPreferences sp = context.getSharedPreferences("CityList", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		editor.putString("cityList", cityList);
		editor.commit();
	}
	
	public static void saveNearbyTeacherList(Context context,String nearbyList,String list){
		
		SharedPreferences sp = context.getSharedPreferences("NearbyList", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		// A null or empty value leaves the earlier stored value in place instead of erasing it.
		if(nearbyList != null && !nearbyList.equals(""))
		editor.putString("nearbyList", nearbyList);
		
		if(list != null && !list.equals(""))
		editor.putString("teacherList", list);
		
		editor.commit();
	}
	
	
	public static String queryCityList(Context context){
		SharedPreferences sp = context.getSharedPreferences("CityList", context.MODE_PRIVATE);
		
		return sp.getString("cityList", "");
	}
	
	
	
	/**
	 * The nearbyList argument is the key itself: "nearbyList" or "teacherList", as written by
	 * saveNearbyTeacherList. It returns "" when the key is absent.
	 */
	public static String queryNearbyTeacherList(Context context,String nearbyList){
		SharedPreferences sp = context.getSharedPreferences("NearbyList", context.MODE_PRIVATE);
		
		return sp.getString(nearbyList, "");
	}
	
	
	
	/**
	 * 根据经纬度计算两点间距离
	 */
	public static double getDistance(double lat_a, double lng_a, double lat_b, double lng_b){
		
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		// Haversine central angle in radians. For (0,0) and (0,1): a = 0 and b ≈ 0.0174533, so s =
		// 2·asin(sin(0.0087266)) ≈ 0.0174533.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		// Multiplying by 6378137 m turns the angle into metres, so the example gives about
		// 111319.49 m.
		s = s * 6378137;
		// Rounds to four decimal places by scaling by 10000, rounding to a long and scaling back.
		s = Math.round(s * 10000) / 10000.0;
		
		return s;
	}
	

	
	public static void startLogin(Context context) {
		
		Intent intent = new Intent();
		
		intent.setClass(context, LoginActivity.class);
		
		context.startActivity(intent);
		
		((Activity)context).overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
	
	
	
	public static int countStringLength(String biaoShi,String con){
		
		// Returns the index of the last occurrence of biaoShi in con, or -1 if it is absent, not a
		// length.
		return con.lastIndexOf(biaoShi);
		
	}
	
	
}
