package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), not served by any registry:
 * a change of the map status (a new centre) that BaiduMap applies.
 */
public class MapStatusUpdate {

	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
