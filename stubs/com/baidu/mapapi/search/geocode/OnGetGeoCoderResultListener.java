package com.baidu.mapapi.search.geocode;

/*
 * Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener (com.baidu.mapapi.search.geocode), not
 * served by any registry: receives GeoCoder answers.
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
