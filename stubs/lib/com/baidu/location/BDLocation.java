/*
 * Plain stand-in for the Baidu location SDK class BDLocation, written for this project.
 * A position as LocationClient reports it; no accuracy radius and no direction are known.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0f;
	}

	public float getDerect() {
		return 0f;
	}
}
