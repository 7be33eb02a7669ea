/*
 * Keeps the XMPP session alive as a started service. Each onStartCommand creates a new DBManage
 * and restarts the polling Timer. The poll acts only when the application's LOGIN_START is 2. When
 * there is no connection, it connects and logs in with the phone and password held on the
 * application object, and it tears the connection down when the network is gone or connecting or
 * logging in fails. A successful login starts an OfflineMessageListener with the service's
 * DBManage. An UPDATA_XMPP_CONNECTION broadcast destroys the connection, and the next tick
 * rebuilds it.
 */
package com.caldarex.goodteacher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.xmpp.connection.AsmackConniciton;
import com.caldarex.goodteacher.xmpp.listener.OfflineMessageListener;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;

public class GoodTeacherService extends Service{
	
	private Timer mTimer = null;
	
	private DBManage dbManage = null;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered unconditionally, which is valid because every start
		// registers it before onDestroy can run.
		if(mTimer != null)mTimer.cancel();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The receiver is registered on the first start only, so each broadcast is handled once.
		if(mTimer == null){
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(BroadcastActionConfig.UPDATA_XMPP_CONNECTION);
			super.registerReceiver(receiver, mFilter);
		}
		// The field is replaced on every start, and the timer task reads it when a login succeeds,
		// so it always gets the latest instance.
		dbManage = new DBManage(this);
		
		connectionXmppManage();
		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so onStartCommand runs again and the poll resumes.
		return START_REDELIVER_INTENT;
	}
	
	public void connectionXmppManage(){
		
		// The task runs on the Timer's own thread, first at once and then every 10 000 ms, so
		// blocking connect and login calls stay off the main thread. A timer from an earlier start is
		// cancelled first.
		if(mTimer != null)mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				// 已登录时每 10 秒检查一次 XMPP 连接，断开则重连并登录
				if(((GoodTeacherApplication)getApplication()).LOGIN_START == 2){
					
					if(NetworkUtil.isNetworkConnected(GoodTeacherService.this)){
						
						XMPPConnection mXMPPConnection = AsmackConniciton.getInstance().getConnection();
						
						// An existing connection object is left as it is; only a null connection
						// starts a reconnect.
						if(mXMPPConnection == null){
							
							boolean isConnection = AsmackConniciton.getInstance().xmppConnection(true);
							
							if(!isConnection){
								
								AsmackConniciton.getInstance().desotryXmpp();
							}else{
								
								boolean isLogin = AsmackConniciton.getInstance().loginXmpp(((GoodTeacherApplication)getApplication()).loginUserPhone, ((GoodTeacherApplication)getApplication()).loginPassword, true);
								
								if(isLogin){
									// A new listener is started after each successful login, with
									// the DBManage current at that moment.
									new OfflineMessageListener(GoodTeacherService.this, dbManage).start();
									Log.d("nnn", "登录成功");
								}else{
									AsmackConniciton.getInstance().desotryXmpp();
								}
								
							}
						}
					}else{
						// Without a network the connection is destroyed on every tick, so the poll
						// rebuilds it once the network returns.
						AsmackConniciton.getInstance().desotryXmpp();
					}
				}
			}
		}, 0, 10*1000);
	}
	
	
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};
	
	
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(BroadcastActionConfig.UPDATA_XMPP_CONNECTION)){
			
				// onReceive runs on the main thread, so the teardown runs on its own thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AsmackConniciton.getInstance().desotryXmpp();
					
					}
				}).start();
			}
		}
	};
}
