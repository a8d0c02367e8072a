/*
 * Mutable bean for one sketch: its id, name and image URL, plus a chosen flag that starts false
 * and changes through setChosen.
 */
package com.Bralatro.iMeter.sketch.bean;

public class SketchInfo {
	private boolean chosen;
	/**
	 * The string fields start as null until their setters are called.
	 */
	private String sketchId;
	private String sketchName;
	private String bmpUrl;

	public boolean isChosen() {
		return chosen;
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}

	public String getSketchId() {
		return sketchId;
	}

	public void setSketchId(String sketchId) {
		this.sketchId = sketchId;
	}

	public String getSketchName() {
		return sketchName;
	}

	public void setSketchName(String sketchName) {
		this.sketchName = sketchName;
	}

	public String getBmpUrl() {
		return bmpUrl;
	}

	public void setBmpUrl(String bmpUrl) {
		this.bmpUrl = bmpUrl;
	}

}
