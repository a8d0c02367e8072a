package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map), not served by any registry:
 * the state of the map view, here its centre point.
 */
public class MapStatus {

	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}
}
