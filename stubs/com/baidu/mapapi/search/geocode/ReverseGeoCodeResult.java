package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/*
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode), not served
 * by any registry: the answer of a reverse geocoding, the point that was asked about.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
		this.error = ERRORNO.NO_ERROR;
	}

	public LatLng getLocation() {
		return location;
	}
}
