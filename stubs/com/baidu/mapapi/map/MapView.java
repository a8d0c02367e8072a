package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), not served by any registry:
 * a plain view (usable in layouts) holding a BaiduMap that keeps the map state; no tiles are drawn.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	// 恢复绘制
	public void onResume() {
		setWillNotDraw(false);
		invalidate();
	}

	// 暂停绘制
	public void onPause() {
		setWillNotDraw(true);
	}

	// 释放地图上的覆盖物
	public void onDestroy() {
		map.clear();
	}
}
