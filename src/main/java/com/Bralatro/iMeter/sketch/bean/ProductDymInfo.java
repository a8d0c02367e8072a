/*
 * Plain record of one product's fields, all kept as public strings, including the price.
 */
package com.Bralatro.iMeter.sketch.bean;

public class ProductDymInfo {

	public String product_id;
	public String product_name;
	public String product_intro;
	public String product_icon;
	public String product_price;
	public String product_web;
	public String product_type;
}
