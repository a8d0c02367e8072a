package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), not served by any
 * registry: receives the locations a LocationClient reports.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
