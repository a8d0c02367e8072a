package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), not served by any registry:
 * the map of a MapView, keeping its state: my-location layer on/off and data, centre, overlays.
 * Nothing is drawn.
 */
public class BaiduMap {

	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MapStatus mapStatus = new MapStatus(null);
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	// 定位图层关闭时不接收位置数据（与百度 SDK 相同）
	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			locationData = data;
		}
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target);
	}

	// 无动画：直接到达终点状态
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	// 测试用：地图上的覆盖物（百度 SDK 无此方法）
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void clear() {
		overlays.clear();
	}
}
