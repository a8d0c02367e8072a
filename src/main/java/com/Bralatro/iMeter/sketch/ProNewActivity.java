/*
 * Shows the photos of one product in a swipeable ViewPager. onCreate reads pro_id, product_type
 * and pro_web from the launching Intent and shows product_type in the header. On each onStart, if
 * a network is available, productImageTask asks the server for that pro_id in the background. It
 * collects every product_photo URL from the reply's data array into imageUrls and installs a
 * GuidePageAdapter over them. Pages are drawn by the Universal Image Loader singleton using the
 * options built in onCreate. Leaving by the logo or the back key returns RESULT_OK with position.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * 产品-》最新
 * 
 */
public class ProNewActivity extends Activity {
	private TextView tutorial;
	/**
	 * Empty defaults that onCreate overwrites from the Intent extras.
	 */
	private String pro_id = "", product_type = "", product_web = "";
	/**
	 * Defaults to 1 when the launching Intent has no position extra; it is handed back unchanged
	 * to the caller on exit.
	 */
	private int position = 1;
	private ViewPager viewPager;
	private ServerNetTools tools;
	private Button buy_bn;
	/**
	 * Process-wide singleton of the image library; it has to be initialised with a configuration
	 * before displayImage is used.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private String[] imageUrls = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details_main);
		tools = new ServerNetTools();
		tutorial = (TextView) findViewById(R.id.tutorial);
		tutorial.setSingleLine(true);
		tutorial.setVisibility(View.GONE);
		// Missing URIs and failed loads both show icon_empty. Each view is cleared before loading
		// so a reused page does not flash the previous photo. Downloads are cached on disc, and
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. Images fade in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_empty)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		viewPager = (ViewPager) findViewById(R.id.product_guidePages);
		// getExtras() and each getString result are dereferenced, so the Intent must carry all
		// three string extras or onCreate fails here.
		pro_id = this.getIntent().getExtras().getString("pro_id").toString();
		product_type = this.getIntent().getExtras().getString("product_type")
				.toString();
		product_web = this.getIntent().getExtras().getString("pro_web")
				.toString();
		position = this.getIntent().getExtras().getInt("position", 1);
		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setText(product_type);
		tutorial_center.setVisibility(View.VISIBLE);
		LinearLayout line_layout = (LinearLayout) findViewById(R.id.line_view);
		line_layout.setVisibility(View.GONE);
		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets the same result as the back key, so both ways out report position.
				Intent data = new Intent();
				data.putExtra("position", position);
				ProNewActivity.this.setResult(RESULT_OK, data);
				ProNewActivity.this.finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every onStart, so returning to the screen fetches the photo list again and
		// installs a new adapter.
		if (this.checkNetwork()) {
			new productImageTask().execute();
		} else {
			Toast.makeText(ProNewActivity.this,
					getString(R.string.confirm_network_connective),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled. Auto-repeats from a held key, and every other key,
		// return false as unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("position", position);
			ProNewActivity.this.setResult(RESULT_OK, data);
			ProNewActivity.this.finish();
			return true;
		}
		return false;
	}

	/**
	 * 图片
	 * 
	 */
	class GuidePageAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;

		public GuidePageAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		public int getCount() {
			// images must not be null; an empty array gives a pager with no pages.
			return images.length;
		}

		/**
		 * The object is the layout that instantiateItem added, so removing it as a View undoes
		 * that add.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// The spinner is shown when loading starts and hidden on completion or failure. A
			// failure also toasts a message chosen from the failure type.
			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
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
							}
							Toast.makeText(ProNewActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			// The layout is added to the container before being returned, because this adapter
			// supplies and attaches its own page view.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	/**
	 * 获取每个产品的图片信息
	 */
	class productImageTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			// The request runs off the UI thread. Any reply that cannot be parsed as a JSON object
			// is caught here and turned into a null result.
			String content = tools.invokeServer(Constant.getBackAddress()
					+ "getProductDym.do", "?pro_id=" + pro_id, "UTF-8");
			try {
				return new JSONObject(content);
			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX42异常+++++" + e.getMessage());
			}
			return null;

		}

		@Override
		protected void onPostExecute(JSONObject myJsonObject) {
			try {
				// Status is compared as text, so a numeric 0 and the string "0" both skip the
				// set-up. For example, status 1 becomes "1" and the data array is read. With
				// status 0 nothing is shown at all, since only a null object triggers the toast. A
				// missing status or data key throws and is only logged.
				if (myJsonObject != null
						&& !"0".equals("" + myJsonObject.get("status"))) {
					JSONArray json = myJsonObject.getJSONArray("data");
					// One URL per element of data, in order. An element without product_photo
					// throws, and the pager keeps its old adapter.
					imageUrls = new String[json.length()];
					for (int i = 0; i < json.length(); i++) {
						JSONObject temp_json = json.getJSONObject(i);
						imageUrls[i] = temp_json.getString("product_photo");
					}

					viewPager.setAdapter(new GuidePageAdapter(imageUrls));
				} else if (myJsonObject == null) { // 服务器不通或返回有误
					Toast.makeText(ProNewActivity.this,
							getString(R.string.check_network_connection),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX43异常+++++" + e.getMessage());
			}
		}
	}

	/**
	 * 网络连接判断 返回boolean
	 */
	private boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		// No active network gives null, which is treated as offline; otherwise availability
		// decides.
		if (net == null) {
			return false;
		} else {
			return net.isAvailable();
		}
	}

}
