/*
 * Entry screen of the products section, showing three image buttons over a background in a
 * portrait-locked layout. Each button checks connectivity first. It then opens ProIntro for the
 * product introduction, ProductNewDetailActivity for new products or ProductPopular for popular
 * ones; without a network it shows a toast asking to check the connection instead. The logo in the
 * shared header closes the screen.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.util.DealImage;

/**
 * 展示三个选择，产品介绍，新产品，热销产品
 * 
 * 
 */
public class ProductActivity extends Activity implements View.OnClickListener {
	private ImageView product_jieshao;
	private ImageView new_product;
	private ImageView saler_product;
	private TextView tutorial;
	private LinearLayout line_view;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_main);
		// Fixed to portrait whatever the device rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LinearLayout product_bg = (LinearLayout) findViewById(R.id.product_bg);
		product_bg.setBackground(DealImage.readBitmapDrawable2(this,
				R.drawable.product_bg));
		product_jieshao = (ImageView) findViewById(R.id.product_jieshao);
		new_product = (ImageView) findViewById(R.id.new_product);
		saler_product = (ImageView) findViewById(R.id.saler_product);
		tutorial = (TextView) findViewById(R.id.tutorial);
		// In the shared header the left tutorial text and the divider line are hidden and the
		// centred title is shown.
		tutorial.setVisibility(View.GONE);
		line_view = (LinearLayout) findViewById(R.id.line_view);
		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setText(R.string.product_view);
		tutorial_center.setVisibility(View.VISIBLE);
		line_view.setVisibility(View.GONE);
		product_jieshao.setOnClickListener(this);
		new_product.setOnClickListener(this);
		saler_product.setOnClickListener(this);
		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProductActivity.this.finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onClick(View v) {
		// The three checks are separate ifs, but v is one view, so at most one branch runs per
		// click.
		if (v == product_jieshao) {
			// Checked here before starting ProIntro, which checks again itself and shows its
			// reload panel if the network has gone.
			if (checkNetwork()) {
				Intent productIntroIntent = new Intent(ProductActivity.this,
						ProIntro.class);
				startActivity(productIntroIntent);
			} else {
				Toast.makeText(ProductActivity.this,
						getString(R.string.check_network_connection),
						Toast.LENGTH_SHORT).show();
			}

		}
		if (v == new_product) {
			if (checkNetwork()) {
				Intent productNewIntent = new Intent(ProductActivity.this,
						ProductNewDetailActivity.class);
				startActivity(productNewIntent);
			} else {
				Toast.makeText(ProductActivity.this,
						getString(R.string.check_network_connection),
						Toast.LENGTH_SHORT).show();
			}

		}
		if (v == saler_product) {
			if (checkNetwork()) {
				Intent productPopularActivity = new Intent(ProductActivity.this,
						ProductPopular.class);
				startActivity(productPopularActivity);
			} else {
				Toast.makeText(ProductActivity.this,
						getString(R.string.check_network_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 网络连接判断 返回boolean
	 */
	private boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		if (net == null) {
			return false;
		} else {
			return net.isAvailable();
		}
	}
}
