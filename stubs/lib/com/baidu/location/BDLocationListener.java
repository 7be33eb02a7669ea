/*
 * Plain stand-in for the Baidu location SDK interface BDLocationListener, written for this project.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
