package com.baidu.mapapi.map;

/*
 * Stand-in for the Baidu map SDK's MyLocationConfigeration (com.baidu.mapapi.map, the old API name),
 * not served by any registry: only its LocationMode type is used by the app.
 */
public class MyLocationConfigeration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
