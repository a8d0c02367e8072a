/*
 * Wraps one seller row view and finds each of its seven text views by resource id only when first
 * requested. Each view is cached in its own field, so repeated binds of the same row skip
 * findViewById.
 */
package com.Bralatro.iMeter.sketch.bean;

import android.view.View;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.R;

public class SalerViewCache {

	/**
	 * Every lookup searches inside this view, so it must be the inflated row that contains these
	 * ids.
	 */
	private View baseView;
	private TextView name_text;
	private TextView qq_text;
	private TextView address_text;
	private TextView text_phone;
	private TextView text_map;
	private TextView phone;
	private TextView map;

	public SalerViewCache(View view) {
		this.baseView = view;
	}

	public TextView getNameText() {
		if (name_text == null) {
			name_text = (TextView) baseView.findViewById(R.id.text_name);
		}
		return name_text;
	}

	public TextView getQQText() {
		if (qq_text == null) {
			qq_text = (TextView) baseView.findViewById(R.id.text_qq_address);
		}
		return qq_text;
	}

	public TextView getAddressText() {
		if (address_text == null) {
			address_text = (TextView) baseView.findViewById(R.id.text_address);
		}
		return address_text;
	}

	/**
	 * text_phone and phone are separate views with distinct ids, not two names for one view, and
	 * the same holds for text_map and map.
	 */
	public TextView getTextPhone() {
		if (text_phone == null) {
			text_phone = (TextView) baseView.findViewById(R.id.text_phone);
		}
		return text_phone;
	}

	public TextView getTextMap() {
		if (text_map == null) {
			text_map = (TextView) baseView.findViewById(R.id.text_map);
		}
		return text_map;
	}

	public TextView getPhone() {
		if (phone == null) {
			phone = (TextView) baseView.findViewById(R.id.phone);
		}
		return phone;
	}

	public TextView getMap() {
		if (map == null) {
			map = (TextView) baseView.findViewById(R.id.map);
		}
		return map;
	}
}
