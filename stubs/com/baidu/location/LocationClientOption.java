package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), not served by any
 * registry: the options a LocationClient locates with (GPS on/off, coordinate type, scan interval).
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	// 坐标类型：本替身不做坐标转换，按宿主给出的经纬度报告
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	// 定位间隔（毫秒），小于 1000 时只定位一次（与百度 SDK 相同）
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
