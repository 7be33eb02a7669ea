/*
 * Plain stand-in for the Baidu map SDK class OverlayItem, written for this project.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	public OverlayItem(GeoPoint point, String title, String snippet) {
	}
}
