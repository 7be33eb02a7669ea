/*
 * Plain stand-in for the Baidu location SDK class LocationClientOption, written for this project.
 * Only the scan span is used: 1000 ms or more repeats the report at that interval, less reports once.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
