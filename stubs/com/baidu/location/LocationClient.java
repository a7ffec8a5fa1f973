package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.StandinSettings;

/**
 * Stand-in for the Baidu location SDK's LocationClient, which reports the device's position. The stand-in's
 * device is the run's settings: start() delivers one fix, at location.lat / location.lng of
 * standin.properties, to every registered listener, later on the main thread as the SDK does. Without those
 * settings the fix delivered is the "no fix" location (Double.MIN_VALUE).
 */
public class LocationClient {

	private Context context;
	private String ak;
	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setAK(String ak) {
		this.ak = ak;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		String lat = StandinSettings.get("location.lat");
		String lng = StandinSettings.get("location.lng");
		final BDLocation location;
		if (lat.length() > 0 && lng.length() > 0) {
			location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
		} else {
			location = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
