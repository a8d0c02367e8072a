/*
 * Spinner adapter for String items; it adds nothing beyond its constructor.
 */
package com.Bralatro.iMeter.sketch.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
