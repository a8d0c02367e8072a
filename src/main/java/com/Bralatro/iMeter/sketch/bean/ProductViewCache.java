/*
 * Wraps one row view and looks up its icon image view only once, keeping it for reuse on later
 * calls.
 */
package com.Bralatro.iMeter.sketch.bean;

import android.view.View;
import android.widget.ImageView;

import com.Bralatro.iMeter.sketch.R;

public class ProductViewCache {

	private View baseView;
	private ImageView icon;

	public ProductViewCache(View view) {
		this.baseView = view;
	}

	public ImageView getIcon() {
		if (icon == null) {
			icon = (ImageView) baseView.findViewById(R.id.icon);
		}
		return icon;
	}
}
