/*
 * Plain stand-in for the Baidu map SDK class MyLocationOverlay, written for this project.
 * Not drawn; a tap is never dispatched to it.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public boolean enableCompass() {
		return true;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
