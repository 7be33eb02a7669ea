/*
 * Plain stand-in for the Baidu map SDK class MKAddrInfo, written for this project.
 * type is 0 for a geocode result (address to point), 1 for a reverse geocode result.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public int type;
	public String strAddr;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
}
