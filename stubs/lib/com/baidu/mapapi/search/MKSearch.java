/*
 * Plain stand-in for the Baidu map SDK class MKSearch, written for this project. There is no
 * place data; results are made from what is asked and posted to the listener on the main thread:
 * - reverseGeocode(point): type 1, the address "<city> <lat>,<lng>" of the point itself;
 * - geocode(address, city): type 0, the address as given; its point is the "<lat>,<lng>" (decimal
 *   degrees) written in it, otherwise the city's point (the system properties goodteacher.latitude and
 *   goodteacher.longitude, read as LocationClient reads them).
 * The city is the one asked for, else the system property goodteacher.city (by default 上海市).
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MKSearch {
	private static final Pattern LAT_LNG = Pattern.compile("(-?\\d{1,3}\\.\\d+)\\s*[,，]\\s*(-?\\d{1,3}\\.\\d+)");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		MKAddrInfo info = new MKAddrInfo();
		info.type = 1;
		info.geoPt = point;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = city();
		info.strAddr = info.addressComponents.city + " " + String.format(Locale.US, "%.6f,%.6f",
				point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		deliver(info);
		return 0;
	}

	public int geocode(String strAddr, String city) {
		if (strAddr == null || strAddr.trim().length() == 0) {
			return -1;
		}
		MKAddrInfo info = new MKAddrInfo();
		info.type = 0;
		info.strAddr = strAddr.trim();
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = city != null && city.length() > 0 ? city
				: city();
		double latitude = LocationClient.setting("goodteacher.latitude", LocationClient.DEFAULT_LATITUDE);
		double longitude = LocationClient.setting("goodteacher.longitude", LocationClient.DEFAULT_LONGITUDE);
		Matcher m = LAT_LNG.matcher(info.strAddr);
		if (m.find()) {
			latitude = Double.parseDouble(m.group(1));
			longitude = Double.parseDouble(m.group(2));
		}
		info.geoPt = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		deliver(info);
		return 0;
	}

	private static String city() {
		return System.getProperty("goodteacher.city", "上海市");
	}

	private void deliver(final MKAddrInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(info, 0);
				}
			}
		});
	}
}
