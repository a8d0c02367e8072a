package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), not served by any registry:
 * the picture a marker is drawn with.
 */
public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
