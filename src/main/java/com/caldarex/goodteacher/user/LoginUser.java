/*
 * Static wrappers over three SharedPreferences files. "LoginUser" holds the login credentials,
 * session data, user JSON and current coordinates. "Location" holds a city with its coordinates
 * and code, and "checkIn" holds a one-time marker. Each save opens an editor, writes and commits,
 * which blocks until the write reaches disk. clearLoginUserInfo wipes the whole "LoginUser" file,
 * including the JSON and coordinates written by the other save methods, but it leaves "Location"
 * and "checkIn" alone.
 */
package com.caldarex.goodteacher.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldarex.goodteacher.config.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginUser {
	
	
	/**
	 * All eight keys are overwritten together. For SharedPreferences, putString with a null value
	 * removes that key.
	 */
	public static void saveUserLoginInfo(String phone,String pwd,String sessionKey,String userid,boolean isCompleteInfo,String roleId,String id,String parentId,Context context){
		SharedPreferences sp = context.getSharedPreferences("LoginUser", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		editor.putString("loginNamePhone", phone);
		editor.putString("LoginPassword", pwd);
		editor.putString("sessionKey", sessionKey);
		editor.putString("userId", userid);
		editor.putBoolean("isComplete", isCompleteInfo);
		editor.putString(Const.ROLE_ID, roleId);
		editor.putString("id", id);
		editor.putString("parentId", parentId);
		editor.commit();
	}
	/**
	 * Only the password key changes; the other login keys stay as they are.
	 */
	public static void saveUPdatePassword(String pwd,Context context){
		SharedPreferences sp = context.getSharedPreferences("LoginUser", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		editor.putString("LoginPassword", pwd);
		editor.commit();
	}
	
	
	/**
	 * 存储当前所在位置的经纬度
	 * @param latitude
	 * @param longitude
	 * @param context
	 */
	public static void saveMyLoation(String latitude,String longitude,String city,String cityid,Context context){
		SharedPreferences sp = context.getSharedPreferences("Location", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		editor.putString("latitude", latitude);
		editor.putString("longitude", longitude);
		editor.putString("city", city);
		editor.putString("cityCode", cityid);
		editor.commit();
	}
	/**
	 * 获取当前的城市经纬度
	 * @param context
	 * @return
	 */
	
	public static List<String> queryMyLoation(Context context){
		List<String> list = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences("Location", context.MODE_PRIVATE);
		String city = sp.getString("city", "");
		// An empty or missing city yields an empty list. Otherwise the list has four entries in
		// the order city, latitude, longitude, cityCode, at indices 0 to 3.
		if(!city.equals("")){
			list.add(sp.getString("city", ""));
			list.add(sp.getString("latitude", ""));
			list.add(sp.getString("longitude", ""));
			list.add(sp.getString("cityCode", ""));
		}
		
		return list;
	}
	/**
	 * 获取当前的城市经纬度
	 * @param context
	 * @return
	 */
	
	public static  Map<String, ?> queryMyAllLoation(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("Location", mContext.MODE_PRIVATE);
		// Returns every key of "Location" as stored, so callers must read the values by key name.
		return  sp.getAll();
	}
	
	/**
	 * 清空登录信息
	 */
	public static void clearLoginUserInfo(Context context){
		
		SharedPreferences sp = context.getSharedPreferences("LoginUser", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 存储用户信息 JSON
	 */
	public static void saveUserLoginInfo(String json,Context context){
		
		SharedPreferences sp = context.getSharedPreferences("LoginUser", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		editor.putString("UserJson", json);
		editor.commit();
	}
	
	/**
	 * 查询用户是否已点击过签到，第一次调用返回 false
	 * @param context
	 */
	public static boolean queryUserCheckIn(Context context){
		SharedPreferences sp = context.getSharedPreferences("checkIn", context.MODE_PRIVATE);
		// The first call writes "over" and returns false. Every later call returns true, and
		// clearLoginUserInfo does not reset this because the marker lives in a separate file.
		if(sp.getString("checkIn", "").equals("")){
			SharedPreferences.Editor editor  = sp.edit();
			editor.putString("checkIn", "over");
			editor.commit();
			return false;
		}else{
			return true;
		}
	}
	
	
	
	/**
	 * 查询个人信息
	 * @param context
	 * @return 
	 */
	public static String queryPersonalInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("LoginUser", context.MODE_PRIVATE);
		return sp.getString("UserJson", "");
	}
	/**
	 * 保存用户当前所在的位置
	 * @param mylatitude
	 * @param longitude
	 * @param context
	 */
	public static void saveUserMyCurLocation(Double mylatitude,Double longitude,Context context){
		
		SharedPreferences sp = context.getSharedPreferences("LoginUser", context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp.edit();
		
		// String.valueOf on a null Double stores the text "null" rather than removing the key.
		editor.putString("myLongitude", String.valueOf(longitude));
		editor.putString("myLatitude", String.valueOf(mylatitude));
		editor.commit();
	}
	
	/**
	 * 获取用户登录信息 
	 */
	public static Map<String, ?> queryUserLoginInfo(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("LoginUser", mContext.MODE_PRIVATE);
		// The map holds every "LoginUser" key, including the password, session key and user JSON.
		return sp.getAll();
		
	}
}
