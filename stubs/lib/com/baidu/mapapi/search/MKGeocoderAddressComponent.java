/*
 * Plain stand-in for the Baidu map SDK class MKGeocoderAddressComponent, written for this project.
 */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
}
