/*
 * Plain stand-in for the Baidu statistics SDK class StatService, written for this project.
 * Nothing is counted or sent: every call does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppKey(String appKey) {
	}

	public static void setAppChannel(Context context, String channel, boolean withCmd) {
	}

	public static void setOn(Context context, int flag) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
