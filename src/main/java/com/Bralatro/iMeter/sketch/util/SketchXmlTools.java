/*
 * Stores and reads a few app settings in the private SharedPreferences file "sketch". Each setter
 * opens the file, writes one key and commits; each getter returns a default when its key was never
 * written.
 */
package com.Bralatro.iMeter.sketch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存或读取软件的一些变量
 * 
 */
public class SketchXmlTools {

	/**
	 * Taken from the constructor and used on every call; preferences are fetched again each time,
	 * not cached.
	 */
	Context context;

	public SketchXmlTools(Context cx) {
		this.context = cx;
	}

	/**
	 * One file name shared by every getter and setter, so all keys live together.
	 */
	static String shareXml = "sketch";

	/**
	 * commit writes synchronously before returning.
	 */
	public void set_firstView(String firstView) {
		SharedPreferences settin = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		editor.putString("sketchFirstView", firstView);
		editor.commit();
	}

	/**
	 * Returns "0" until set_firstView has been called.
	 */
	public String get_firstView() {
		SharedPreferences sharedPreferences;
		sharedPreferences = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		return sharedPreferences.getString("sketchFirstView", "0");
	}
	
	/**
	 * Saved under key "device_name", which get_remote_address reads back.
	 */
	public void set_remote_address(String address) {
		SharedPreferences settin = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		editor.putString("device_name", address); // 保存连接的地址
		editor.commit();
	}

	/**
	 * Returns "0" when no address was saved.
	 */
	public String get_remote_address() {
		SharedPreferences sharedPreferences;
		sharedPreferences = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		return sharedPreferences.getString("device_name", "0");
	}


	/**
	 * 测量数据的个数
	 * 
	 * @param dataLine
	 */
	public void set_dataLine(int dataLine) {
		SharedPreferences settin = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		editor.putInt("data_line", dataLine);
		editor.commit();
	}

	/**
	 * Boxed from getInt's primitive value, so the result is never null; it is 0 when unset.
	 */
	public Integer get_dataLine() {
		SharedPreferences sharedPreferences;
		sharedPreferences = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		return sharedPreferences.getInt("data_line", 0);
	}

	/**
	 * Stored under "bluetooth_status", which get_bluetooth_status reads.
	 */
	public void set_bluetooth_status(boolean status) {
		SharedPreferences settin = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		editor.putBoolean("bluetooth_status", status);
		editor.commit();
	}

	/**
	 * Returns false when never set.
	 */
	public boolean get_bluetooth_status() {
		SharedPreferences sharedPreferences;
		sharedPreferences = context.getSharedPreferences(shareXml,
				context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("bluetooth_status", false);
	}

}
