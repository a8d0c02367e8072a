package com.baidu.mapapi.map;

/*
 * Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), not served by any registry:
 * describes an overlay that BaiduMap.addOverlay puts on the map.
 */
public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
