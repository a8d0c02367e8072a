package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), not served by any registry:
 * a located point (latitude, longitude, accuracy radius in metres) built from the host's android Location.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
