/*
 * Plain record of one seller's fields. Coordinates and the tag flag are stored as strings.
 */
package com.Bralatro.iMeter.sketch.bean;

public class SalerDymInfo {

	public String salerCode;
	public String salerName;
	public String qqAddress;
	public String address;
	public String address_weidu;
	public String address_jingdu;
	public String phone;
	public String is_tag;
}
