package com.baidu.mapapi;

import android.content.Context;

/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), not served by any registry:
 * the SDK licence check is not rebuilt; it keeps the application context the map parts load
 * resources with (BitmapDescriptorFactory.fromResource).
 */
public class SDKInitializer {

	private static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}

	// 替身内部使用（百度 SDK 无此方法）
	public static Context getContext() {
		return context;
	}
}
