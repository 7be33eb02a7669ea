/*
 * Holds process-wide app state: the logged-in user's session, the chosen city and default
 * coordinates, kept as public mutable fields that other code reads through getInstance(). onCreate
 * stores the instance and application context in statics, starts the map engine and restores the
 * saved login and location. It then calls super.onCreate(), sets up the image loader and registers
 * the crash handler. The static context has to be assigned before getLoginUserInfo runs, because
 * that method passes it to the LoginUser queries.
 */
package com.caldarex.goodteacher.application;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.caldarex.goodteacher.config.Const;
import com.caldarex.goodteacher.crash.CrashHandler;
import com.caldarex.goodteacher.user.LoginUser;

import java.util.Map;

public class GoodTeacherApplication extends FrontiaApplication {
	/**
	 * Assigned in onCreate, so getInstance() returns null until the application has been created.
	 */
	static GoodTeacherApplication mApp = null;
	/**
	 * Shared by the static MyGeneralListener for its toasts and by getLoginUserInfo, so both
	 * depend on onCreate having run first.
	 */
	static Context mContext = null;
	public static String srtKey = "YOUR_BAIDU_MAP_API_KEY"; // 百度地图 API key
	public String loginUserPhone = "";   //登陆用户名
	public String loginUserNickname = "";//用户昵称
	public String loginPassword = "111111" ;//登陆用户密码
	public String roleId = "2" ; //用户角色
	public String sessionKey = ""; //登陆用户识别码
	public String userId = "";//登陆用户id
	/**
	 * Starts at 1 and is raised to 2 only by getLoginUserInfo when a saved sessionKey is found.
	 */
	public int LOGIN_START = 1; //1 没有登陆，2 登陆了
	
	public String curChatFriends = "";//聊天对象
	
	public String curCityID="527dfbd92e343";//当前城市id
	public String curCityName="";//当前城市名字
	public boolean isLocation=true;//是否显示定位
	public String curSelectCityName="上海";
	
	public double MyLatitude=31.241248;
	public double MyLongitude=121.448993;
	
	public BMapManager mBMapManager = null;
	boolean m_bKeyRight = true;	// 验证参数是否正确

	@Override
	public void onCreate() {
		Log.v("BMapApiDemoApp", "onCreate");
		mApp = this;
		// Must come before getLoginUserInfo, which reads mContext rather than its own parameter.
		mContext = getApplicationContext();
		initEngineManager(getApplicationContext());  //初始化百度地图API引擎
		getLoginUserInfo();
		
		super.onCreate();
		initImageLoader(getApplicationContext()); //初始化图片加载对象
		
		//在Application的onCreate方法里面初始化CrashHandler对象
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册 UncaughtException Handler  
		crashHandler.init(getApplicationContext());
		
	}
	
	// 常用事件监听，用来处理通常的网络错误
	public static class MyGeneralListener implements MKGeneralListener {
		
		@Override
        public void onGetNetworkState(int iError) {
            // Only codes 2 and 3 produce a toast; every other network code is ignored silently.
            if (iError == 2) {
                Toast.makeText(GoodTeacherApplication.mContext, "您的网络出错啦！",
                    Toast.LENGTH_LONG).show(); 
            }
            else if (iError == 3) {
                Toast.makeText(GoodTeacherApplication.mContext, "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
	}

	@Override
	public void onTerminate() {
		// Nulling the field lets a later initEngineManager build a fresh manager; MapPositioning's
		// handler may already have destroyed and nulled it.
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	/**
	 * 获取应用实例
	 */
	public static GoodTeacherApplication getInstance() {
		return mApp;
	}
	
	/**
	 * 初始化百度地图API引擎
	 */
	public void initEngineManager(Context context) {
		// An existing manager is reused, but init is called again each time with the key and a new
		// listener; on failure only a toast appears and the manager is kept.
		if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        if (!mBMapManager.init(srtKey,new MyGeneralListener())) {
            Toast.makeText(context, 
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * 获取登陆保存过的用户信息
	 */
	public void getLoginUserInfo(){
		Map<String,?> map = LoginUser.queryUserLoginInfo(mContext);
		// Saved values apply only when the map has entries and contains a sessionKey; otherwise
		// every login field keeps its default. Each value is cast to String, so a non-String entry
		// would throw ClassCastException.
		if(map.size()>0){
			sessionKey =(String) map.get("sessionKey");
			if(sessionKey !=null)
			{
				roleId =(String) map.get(Const.ROLE_ID);
				userId =(String) map.get("userId");
				LOGIN_START = 2;
				loginUserPhone = (String) map.get("loginNamePhone");
				loginPassword = (String) map.get("LoginPassword");
			}
		}
		// When saved location data exists it overrides the default city fields, and a missing key
		// sets the field to null.
		Map<String,?> locationMap = LoginUser.queryMyAllLoation(mContext);
		if(locationMap.size()>0){
			isLocation=true;
			curSelectCityName=(String) locationMap.get("city");
			curCityID=(String) locationMap.get("cityCode");
			Log.d("ddd", "数是"+curSelectCityName+curCityID);
		}
	}
	
	
	public static void initImageLoader(Context context) {
		// Image loads run at lowered thread priority, with one cached size per image in memory,
		// MD5-hashed disk file names and LIFO order, so the newest requests are served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs() // Remove for release app
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
}
