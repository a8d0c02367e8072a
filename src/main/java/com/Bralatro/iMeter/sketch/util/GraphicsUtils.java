/*
 * Tests whether a point lies within 15 units of a line segment by projecting the point onto it.
 */
package com.Bralatro.iMeter.sketch.util;

/**
 * 图形计算
 */
public class GraphicsUtils {

	// 容差：半个网格（网格宽度为30）
	private static final float TOLERANCE = 15;

	/**
	 * 点(px,py)是否落在线段(x1,y1)-(x2,y2)上（按点到线段的距离，允许容差）
	 */
	public static boolean testIntersect(float x1, float y1, float x2, float y2, float px, float py) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float lenSq = dx * dx + dy * dy;
		float t = 0;
		// For a zero-length segment t stays 0, so the test becomes the distance to that single
		// point.
		if (lenSq != 0) {
			// 垂足在线段上的位置，限制在两端点之间
			t = ((px - x1) * dx + (py - y1) * dy) / lenSq;
			// Clamping picks the nearest end beyond the segment: for (0,0)-(100,0) and point
			// (130,5), t = 1.3 clamps to 1, the distance to (100,0) is about 30.4, and there is no
			// hit.
			t = Math.max(0, Math.min(1, t));
		}
		float cx = x1 + t * dx;
		float cy = y1 + t * dy;
		return Math.hypot(px - cx, py - cy) <= TOLERANCE;
	}
}
