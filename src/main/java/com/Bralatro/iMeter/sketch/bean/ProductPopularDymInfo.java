/*
 * Plain record of one popular entry's fields, kept as public strings.
 */
package com.Bralatro.iMeter.sketch.bean;

public class ProductPopularDymInfo {
	public String popular_picture;
	public String popular_info;
	public String popular_buss;
	public String popular_address;
	public String popular_time;
}
