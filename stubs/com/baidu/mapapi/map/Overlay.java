package com.baidu.mapapi.map;

/*
 * Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), not served by any registry:
 * something shown on the map (see BaiduMap.getOverlays()).
 */
public abstract class Overlay {
}
