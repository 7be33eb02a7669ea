/*
 * Plain stand-in for the Baidu map SDK class Overlay, written for this project.
 * The common type of what MapView.getOverlays() holds; overlays are not drawn.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
