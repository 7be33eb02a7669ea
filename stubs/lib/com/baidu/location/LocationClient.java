/*
 * Plain stand-in for the Baidu location SDK class LocationClient, written for this project.
 * It reports the position given by the system properties goodteacher.latitude and
 * goodteacher.longitude (by default 31.241248 / 121.448993, the app's default city). The report
 * is posted to the main thread after start(), and posted again every scan span of 1000 ms or more,
 * until stop(). unRegisterLocationListener removes a registered listener.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final double DEFAULT_LATITUDE = 31.241248;
	public static final double DEFAULT_LONGITUDE = 121.448993;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(setting("goodteacher.latitude", DEFAULT_LATITUDE),
					setting("goodteacher.longitude", DEFAULT_LONGITUDE));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/** A coordinate setting (system property), or def when it is missing or no number; MKSearch reads the same. */
	public static double setting(String key, double def) {
		try {
			return Double.parseDouble(System.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
