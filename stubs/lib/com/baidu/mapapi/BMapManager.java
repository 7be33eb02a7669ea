/*
 * Plain stand-in for the Baidu map SDK class BMapManager, written for this project.
 * There is no map engine to start: init always succeeds and destroy does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
