/*
 * Holds app-wide constants and small helpers: the server base address chosen by locale, vendor
 * contact strings, screen size and package version lookups through an Activity, and the external
 * storage folder path.
 */
package com.Bralatro.iMeter.sketch.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Constant {
	
	public static final int MAX_SIZE_PER_PAGE=12;
	
	/**
	 * 中文版地址
	 */
	public static final String BACK_ADDRESS="http://203.0.113.10:8088/DeviceApp/";
	
	/**
	 * 英文版生产地址
	 */
	public static final String PRO_ADDRESS="http://203.0.113.10:8088/deviceAppEN/";
	
	public static final String youkuUrl="http://www.vendor.example/";

	/**
	 * Picks the base address by the default locale's language code, where a code ending in "en"
	 * selects the English path. If the system property imeter.server is set, its value replaces
	 * the built-in base and the path segment is appended with no separator, so the property must
	 * end with one; for example "S/" with English gives "S/deviceAppEN/".
	 */
	public static String getBackAddress(){
		String language = Locale.getDefault().getLanguage();
		String server = System.getProperty("imeter.server");
		if (language.endsWith("en")) {
			return server == null ? PRO_ADDRESS : server + "deviceAppEN/";
		}else{
			return server == null ? BACK_ADDRESS : server + "DeviceApp/";
		}
	}
	
	public static final String[] MILESEET_INTER_SERVICE = {"web_address", "weixin_address", "service_adress","cat_adress","taobao_adress","email_address"};
	public static final String[] MILESEET_INTER_SALER = {"salerName", "salerCode", "address", "phone", "qqAddress"};
	public static final String STATUS = "status";
	public static String WEB ="http://www.vendor.example";
	public static String WEIXIN ="vendor_account";
	public static String EMAIL = "support@vendor.example";
	public static String TIANMAO = "http://store.vendor.example";
	public static String JINDONG ="http://mall.vendor.example";
	public static String PHONE    ="0000-00-0000 ";  
	
	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}
	
	/**
	 * One metrics object is shared by both screen size helpers, and each call refills it from the
	 * activity's default display before reading it.
	 */
	private static DisplayMetrics displayMetrics = new DisplayMetrics();
	
	public static int getScreenWidth(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	
	public static int getScreenHeight(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	
	/**
	 * Returns the package version code, or 1 when the package lookup fails.
	 */
	public static int getCurrentVersion(Activity activity) {
		PackageInfo info;
		int version = 1;
		try {
			info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Trace.e("XX30异常+++++"+e.getMessage());
		}
		return version;
	}
	
	/**
	 * Returns the package version name, or null when the package lookup fails.
	 */
	public static String getCurrentVersionName(Activity activity) {
		PackageInfo info;
		String versionName = null;
		try {
			info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Trace.e("XX31异常+++++"+e.getMessage());
		}
		return versionName;
	}
	
	/**
	 * This path is resolved once, when the class loads, so it reflects the external storage
	 * directory at that moment.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory() + "/bralatro360/";
	public static final String DEVICE_NAME = "MileseeyiMeter";
	public static final int REQUEST_ENABLE_BT = 2;
}
