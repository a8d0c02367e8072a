/*
 * A small screen with three buttons, each of which finishes it with a fixed result code (1, 2 or
 * 3) that the caller reads in onActivityResult.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 选择草图背景：返回1无背景、2拍照、3相册
 */
public class DialogSelectSketchBack extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_select_back);
		setTitle(R.string.select_back_title);
		findViewById(R.id.select_back_none).setOnClickListener(this);
		findViewById(R.id.select_back_camera).setOnClickListener(this);
		findViewById(R.id.select_back_gallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_back_none:
			setResult(1);
			break;
		case R.id.select_back_camera:
			setResult(2);
			break;
		case R.id.select_back_gallery:
			setResult(3);
			break;
		}
		// Every handled click finishes the screen; leaving with the back key sets no code, so the
		// caller gets the default canceled result.
		finish();
	}
}
