/*
 * Reads the platform's ANDROID_ID and keeps it in a private SharedPreferences file named
 * DeviceNumber under DEVICE_ID_KEY. Call getInstanc before any other method; getDeviceNumber then
 * fetches and saves the ID, and queryDeviceNum reads it back.
 */
package com.caldarex.goodteacher.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class DeviceManage {
	
	private static Context mContext = null;
	private static DeviceManage manage = null;
	private static SharedPreferences sp = null;
	
	/**
	 * Only the first call's context is kept and later contexts are ignored, though sp is looked up
	 * again from that first context on every call.
	 */
	public static DeviceManage getInstanc(Context context){
		
		//获取上下文对象
		if(manage == null){
			mContext = context;
			manage = new DeviceManage();
		}
		
		//创建本地数据库对象
		sp = mContext.getSharedPreferences("DeviceNumber",Context.MODE_PRIVATE);
		
		return manage;
	}
	
	//获取设备号
	public void getDeviceNumber(){
		
		String android_id = Settings.Secure.getString(mContext.getContentResolver(),    
                Settings.Secure.ANDROID_ID); 
		
		saveDeviceNumber(android_id);

	}
	
	
	//保存到本地数据库
	private void saveDeviceNumber(String devID){
		
		SharedPreferences.Editor et = sp.edit();
		et.putString("DEVICE_ID_KEY", devID);
		et.commit();
	}
	
	//查询是否注册过
	public String queryDeviceNum(){
		
		return sp.getString("DEVICE_ID_KEY", "");
	}
	

}
