/*
 * Sends info and error messages to android Log under the single tag iMeter.
 */
package com.Bralatro.iMeter.sketch.util;

import android.util.Log;

/**
 * 日志输出，统一使用一个标签
 */
public class Trace {

	private static final String TAG = "iMeter";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
