/*
 * Plain stand-in for the Baidu map SDK interface MKGeneralListener, written for this project.
 * The stand-in engine never reports network or permission errors.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
