/*
 * Plain stand-in for the Baidu map SDK class MapController, written for this project.
 * Nothing is drawn, so zoom, click and moves do nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	MapController() {
	}

	public void setZoom(float zoomLevel) {
	}

	public void enableClick(boolean enable) {
	}

	public void animateTo(GeoPoint point) {
	}
}
