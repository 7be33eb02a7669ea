/*
 * Plain stand-in for the Baidu map SDK class ItemizedOverlay, written for this project.
 * Markers are not drawn.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(OverlayItem item) {
	}

	public void removeAll() {
	}
}
