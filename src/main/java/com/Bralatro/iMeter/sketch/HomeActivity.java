/*
 * Home screen with five buttons, each opening another activity. All five share one click handler,
 * which maps the clicked view's id to a target activity class and starts it with an explicit
 * Intent.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首页：草图测量、测量记录、产品、代理商、服务
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		findViewById(R.id.home_measure).setOnClickListener(this);
		findViewById(R.id.home_history).setOnClickListener(this);
		findViewById(R.id.home_product).setOnClickListener(this);
		findViewById(R.id.home_saler).setOnClickListener(this);
		findViewById(R.id.home_service).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// target would stay null only for an id missing from the switch; every view given this
		// listener in onCreate has a case.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.home_measure:
			target = MeasureActivity.class;
			break;
		case R.id.home_history:
			target = MeasureAllActivity.class;
			break;
		case R.id.home_product:
			target = ProductActivity.class;
			break;
		case R.id.home_saler:
			target = SalerActivity.class;
			break;
		case R.id.home_service:
			target = ServicesActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
	}
}
