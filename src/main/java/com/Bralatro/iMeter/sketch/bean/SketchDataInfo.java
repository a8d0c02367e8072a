/*
 * Holds one measurement record as strings: data, sketch and line ids, item name, description,
 * measured value and gradient. It is filled either from a cursor row by column name or field by
 * field through setters. Its line id is read from the same line_id column name that LineInfo uses.
 */
package com.Bralatro.iMeter.sketch.bean;

import android.database.Cursor;

/**
 * 一条线的测量数据（sketchDataInfoTable）
 */
public class SketchDataInfo {

	private String dataId;
	private String sketchId;
	private String lineId;
	private String itemName;
	private String description;
	private String measureData;
	private String gradient;

	public SketchDataInfo() {
	}

	// 从 sketchDataInfoTable 的一行读取
	public SketchDataInfo(Cursor cursor) {
		// The cursor must sit on a row, and a query lacking any of these seven columns makes
		// getColumnIndexOrThrow throw.
		dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
		sketchId = cursor.getString(cursor.getColumnIndexOrThrow("sketch_id"));
		lineId = cursor.getString(cursor.getColumnIndexOrThrow("line_id"));
		itemName = cursor.getString(cursor.getColumnIndexOrThrow("item_name"));
		description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		measureData = cursor.getString(cursor.getColumnIndexOrThrow("measure_data"));
		gradient = cursor.getString(cursor.getColumnIndexOrThrow("gradient"));
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setSketchId(String sketchId) {
		this.sketchId = sketchId;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMeasureData() {
		return measureData;
	}

	public void setMeasureData(String measureData) {
		this.measureData = measureData;
	}

	public String getGradient() {
		return gradient;
	}

	public void setGradient(String gradient) {
		this.gradient = gradient;
	}
}
