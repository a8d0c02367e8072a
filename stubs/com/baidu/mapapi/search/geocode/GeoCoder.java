package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode), not served by any
 * registry: a reverse geocoding answers, on the main thread, with the point asked about (no address
 * look-up: the app reads only the point).
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
		return handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}
}
