package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu search SDK's ReverseGeoCodeOption (com.baidu.mapapi.search.geocode), not served
 * by any registry: the point a reverse geocoding asks about.
 */
public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
