/*
 * Shows a swipeable set of product photos for one business entry, fetched from the server.
 * onCreate reads the business id and list position from the intent extras, sets up the previous
 * and next buttons, and starts popularImageTask. The task fetches JSON off the main thread, then
 * either fills the ViewPager through GuidePageAdapter or shows a message. Previous and next do not
 * navigate here; they return the position as the activity result and close.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularDetailActivity extends Activity implements View.OnClickListener{

	private ViewPager viewPager;
	/**
	 * Stays null until the server returns a non-empty "data" array.
	 */
	private String[] imageUrls = null;
	private ServerNetTools tools;
	private String popular_buss;
	private int position;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private TextView tutorial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details_main);

		tools = new ServerNetTools();
		popular_buss = this.getIntent().getExtras().getString("bussId");
		position = this.getIntent().getExtras().getInt("position");

		tutorial = (TextView) findViewById(R.id.tutorial);
		tutorial.setSingleLine(true);
		tutorial.setVisibility(View.GONE);

		// Empty or failed URLs show icon_empty. RGB_565 uses two bytes per pixel instead of four,
		// and images fade in over 300 ms and are cached on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_empty)
		        .resetViewBeforeLoading(true).cacheOnDisc(true)
		        .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		        .displayer(new FadeInBitmapDisplayer(300)).build();

		viewPager = (ViewPager) findViewById(R.id.product_guidePages);

		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setText(getString(R.string.market));
		tutorial_center.setVisibility(View.VISIBLE);
		
		LinearLayout line_layout = (LinearLayout) findViewById(R.id.line_view);
		line_layout.setVisibility(View.GONE);

		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 上一个/下一个：把当前位置交回 ProductPopular，由它打开相邻的一个
		findViewById(R.id.turn_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.previous).setOnClickListener(this);
		// A button is enabled only when a neighbour exists. With maxPosition 5, position 0
		// disables previous and position 4 disables next, since 4 < 5 - 1 is false.
		findViewById(R.id.previous).setEnabled(position > 0);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.next).setEnabled(position < this.getIntent().getExtras().getInt("maxPosition") - 1);

		new popularImageTask().execute();
	}

	/**
	 * Gives each image URL its own page. Each page's view is also its key object, which
	 * isViewFromObject matches by equality.
	 */
	class GuidePageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private String[] images;

		public GuidePageAdapter(String[] images) {
			this.images = images;

			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Removes the page view that instantiateItem added, once the pager drops that page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Not attached on inflate because the view is added to the pager by hand below and
			// returned as the page key.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The loader works asynchronously, so this page's spinner is shown when loading starts
			// and hidden on both success and failure.
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Failure types not listed in the switch leave message null.
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						default:
							break;
					}
					Toast.makeText(PopularDetailActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	class popularImageTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonData = null;

			// Blocks on the network call; it runs in doInBackground so the UI thread is not held.
			String result = tools.invokeServer(Constant.getBackAddress() + "getBussinessDym.do", "?buss_id=" + popular_buss, "UTF-8");

			// A parse failure, including a result that is not JSON, is logged and leaves null,
			// which onPostExecute treats as an unreachable server.
			try {
				jsonData = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX35异常+++++" + e.getMessage());
			}
			return jsonData;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json != null) {
					// getJSONArray throws when "data" is absent. The catch below only logs it, so
					// the screen then shows neither photos nor a message.
					JSONArray dataArray = json.getJSONArray("data");
					if (dataArray.length() != 0) {
						imageUrls = new String[dataArray.length()];

						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jsons = dataArray.getJSONObject(i);

							// Each element must carry "product_photo"; one missing key throws and
							// abandons the whole array before the adapter is set.
							imageUrls[i] = jsons.getString("product_photo");
						}

						viewPager.setAdapter(new GuidePageAdapter(imageUrls));
					} else {
						TextView product_msg = (TextView) findViewById(R.id.product_photo_msg);
						product_msg.setVisibility(View.VISIBLE);
						product_msg.setText(getString(R.string.no_picture));
					}
				} else { // 服务器不通或返回有误
					TextView product_msg = (TextView) findViewById(R.id.product_photo_msg);
					product_msg.setVisibility(View.VISIBLE);
					product_msg.setText(getString(R.string.check_network_connection));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX36异常+++++"+e.getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.logo_id:
				finish();
				break;

			case R.id.previous: // 上一页
			case R.id.next: // 下一页
				// Result code 1 means previous and 2 means next, with the current position in
				// "position_pass"; the caller picks the neighbour.
				setResult(v.getId() == R.id.previous ? 1 : 2, new Intent().putExtra("position_pass", position));
				finish();
				break;

			default:
				break;
		}
	}
}
