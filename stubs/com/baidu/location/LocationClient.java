package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), not served by any registry:
 * once started it reports the host's last known location (android LocationManager, GPS provider when the
 * option opens GPS, then the network provider) to the registered listeners on the main thread, again every
 * scan span (when it is 1000 ms or more) until stopped. No known location: nothing is reported.
 */
public class LocationClient {

	private final Context context;
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			if (option.openGps) {
				last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null) {
				BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stop() {
		handler.removeCallbacks(locate);
	}
}
