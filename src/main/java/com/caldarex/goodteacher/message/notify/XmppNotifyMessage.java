/*
 * Posts a status-bar notification that opens MessageListActivity when tapped. getInstence lazily
 * creates one shared instance and the NotificationManager on the first call and keeps the first
 * context it gets; contexts passed later are ignored. runNotify always posts with id 1, so each
 * call replaces the previous notification. cencal removes a notification by id and does nothing
 * until getInstence has run once.
 */
package com.caldarex.goodteacher.message.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.caldarex.goodteacher.goodteacherui.MessageListActivity;
import com.caldarex.goodteacher.goodteacherui.R;

/**
 * 消息提醒框
 * 
 */
public class XmppNotifyMessage {
	
	
	
	private static XmppNotifyMessage message = null;

	private Context mContext;
	private static NotificationManager mNotificationManager = null;

	public XmppNotifyMessage(Context mContext) {
		this.mContext = mContext;
	}

	public static XmppNotifyMessage getInstence(Context context) {
		if (message == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			message = new XmppNotifyMessage(context);
		}
		return message;
	}

	public void runNotify(String content, String title,String phone,String icon) {
		
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.tickerText = content;
		notification.icon = R.drawable.ic_launcher;
		
		Intent intent = new Intent();
		intent.setClass(mContext, MessageListActivity.class);
		// NEW_TASK is needed because the context may not be an activity; CLEAR_TOP brings back an
		// existing MessageListActivity instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		// With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same PendingIntent
		// slot and refreshes its intent.
		PendingIntent contextIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The builder is recovered from the partly filled Notification so that the title, text and
		// tap intent are added on top of the fields set above.
		notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(content).setContentIntent(contextIntent).build();
		
		mNotificationManager.notify(1, notification);
		
	}
	
	public static void cencal(int notifyId){
		if(mNotificationManager != null){
			mNotificationManager.cancel(notifyId);
		}
	}
}
