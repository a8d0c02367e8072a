/*
 * Holds one row view and finds its image view on the first request, then keeps it so later calls
 * skip the lookup.
 */
package com.Bralatro.iMeter.sketch.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.R;

public class PopularViewCache {

	private View baseView;
	private ImageView picture;
	private TextView time, text;

	public PopularViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getPicture() {
		if (picture == null) {
			picture = (ImageView) baseView.findViewById(R.id.icon);
		}
		return picture;
	}

}
