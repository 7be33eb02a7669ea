/*
 * Plain stand-in for the Baidu map SDK class LocationData, written for this project.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
