/*
 * Holds one line of a sketch as strings: its id, start and end points, length, gradient, name and
 * description. The Cursor constructor fills the id, both points and the length from named columns.
 * Gradient, name and description are only set through setters. getPath parses the stored
 * coordinates into a straight Path. CONTENT_URI names the provider table these rows come from.
 */
package com.Bralatro.iMeter.sketch.bean;

import android.database.Cursor;
import android.graphics.Path;
import android.net.Uri;

/**
 * 草图中的一条线（lineInfoTable）
 */
public class LineInfo {

	public static final Uri CONTENT_URI = Uri.parse("content://com.Bralatro.iMeter.sketch/lineInfoTable");

	private String lineId;
	private String startX;
	private String startY;
	private String endX;
	private String endY;
	private String length;
	private String gradient;
	private String name;
	private String description;

	public LineInfo() {
	}

	// 从 lineInfoTable 的一行读取
	public LineInfo(Cursor cursor) {
		// The cursor must already sit on a row; getColumnIndexOrThrow throws
		// IllegalArgumentException for a missing column, so the query must select all six columns
		// read here.
		lineId = cursor.getString(cursor.getColumnIndexOrThrow("line_id"));
		startX = cursor.getString(cursor.getColumnIndexOrThrow("start_x"));
		startY = cursor.getString(cursor.getColumnIndexOrThrow("start_y"));
		endX = cursor.getString(cursor.getColumnIndexOrThrow("end_x"));
		endY = cursor.getString(cursor.getColumnIndexOrThrow("end_y"));
		length = cursor.getString(cursor.getColumnIndexOrThrow("length"));
	}

	// 起点到终点的路径
	public Path getPath() {
		Path path = new Path();
		// The coordinates are parsed on every call; a null or non-numeric value throws, so both
		// points must be set before a path is requested.
		path.moveTo(Float.parseFloat(startX), Float.parseFloat(startY));
		path.lineTo(Float.parseFloat(endX), Float.parseFloat(endY));
		return path;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getStartX() {
		return startX;
	}

	public void setStartX(String startX) {
		this.startX = startX;
	}

	public String getStartY() {
		return startY;
	}

	public void setStartY(String startY) {
		this.startY = startY;
	}

	public String getEndX() {
		return endX;
	}

	public void setEndX(String endX) {
		this.endX = endX;
	}

	public String getEndY() {
		return endY;
	}

	public void setEndY(String endY) {
		this.endY = endY;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getGradient() {
		return gradient;
	}

	public void setGradient(String gradient) {
		this.gradient = gradient;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
