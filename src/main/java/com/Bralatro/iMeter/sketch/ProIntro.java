/*
 * Shows a paged list of products and opens a product's photo screen when a row is tapped. onCreate
 * checks connectivity. If a network is available, it wires a ProductDataLoadHandle of type mType
 * into a PageableAdapter, which serves as both the ListView's adapter and its scroll listener.
 * Without a network it swaps the loading view for a reload panel, and the reload button retries
 * the same wiring after a two-second delay. The handle field is shared state: the current adapter
 * is built on it, and commonProductMess reads the clicked product from its value list.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.bean.AsyncImageLoader;
import com.Bralatro.iMeter.sketch.bean.ProductDymInfo;
import com.Bralatro.iMeter.sketch.bean.ProductViewCache;
import com.Bralatro.iMeter.sketch.handle.ProductDataLoadHandle;
import com.Bralatro.iMeter.sketch.interc.AbstractDataLoaderHandler;
import com.Bralatro.iMeter.sketch.interc.PageAdapterAbstrator;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

/**
 * 产品介绍
 */
public class ProIntro extends Activity {
	private TextView tutorial;
	private ListView product_grid;
	/**
	 * One loader shared by every row; getView treats a non-null return from loadDrawable as an
	 * image that is ready now.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private ProductDataLoadHandle handle;
	private LinearLayout reload_layout, load;
	private Button btn_reload;
	/**
	 * Last clicked list position. It is written on each click, saved in onSaveInstanceState and
	 * read back in onCreate when the activity is recreated.
	 */
	private int positions = 0;
	protected int mType = 2; // 产品类型：2产品介绍，1新品(ProductNewDetailActivity)
	/**
	 * A string resource id, not text; it goes to setText(int) as the centred header title.
	 */
	protected int mTitle = R.string.product_jieshao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_intro_main);
		tutorial = (TextView) findViewById(R.id.tutorial);
		// The header layout is shared with other screens, so here the left tutorial text and the
		// divider line are hidden and the centred title is shown.
		tutorial.setVisibility(View.GONE);
		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setText(mTitle);
		tutorial_center.setVisibility(View.VISIBLE);
		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The logo acts as a back button and simply closes this screen.
				finish();
			}
		});
		LinearLayout line_layout = (LinearLayout) findViewById(R.id.line_view);
		line_layout.setVisibility(View.GONE);
		reload_layout = (LinearLayout) findViewById(R.id.reload);
		load = (LinearLayout) findViewById(R.id.load);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Handler is created here on the UI thread, so the delayed Runnable also runs
				// on that thread and may touch views directly.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						// 进行延时操作的任务
						if (checkNetwork()) {
							// A fresh handle and adapter replace any earlier ones; taps made after
							// this index into the new handle's list.
							handle = new ProductDataLoadHandle(ProIntro.this, mType);
							PageableAdapter productAdapter = new PageableAdapter(
									product_grid, ProIntro.this,
									R.layout.loading, R.layout.reloading,
									handle);
							product_grid.setAdapter(productAdapter);
							product_grid.setOnScrollListener(productAdapter);
							product_grid
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											Trace.i("commonProductMess+++"
													+ position);
											positions = position;
											commonProductMess(position);

										}
									});
						} else {
							load.setVisibility(View.GONE);
							reload_layout.setVisibility(View.VISIBLE);
						}
					}
				};
				// The retry waits 2000 ms. Until then the loading view is shown and the reload
				// panel hidden; the runnable reverses this if the network is still down.
				handler.postDelayed(r, 2000);
				load.setVisibility(View.VISIBLE);
				reload_layout.setVisibility(View.GONE);
			}
		});
		product_grid = (ListView) findViewById(R.id.product_jieshao_grid);
		// Restores the last clicked position after recreation; with no saved state, positions
		// keeps its initial 0.
		if (savedInstanceState != null) {
			positions = savedInstanceState.getInt("position");
			Trace.i("点击的position+++++" + positions);
		}
		if (checkNetwork()) {
			handle = new ProductDataLoadHandle(this, mType);
			PageableAdapter productAdapter = new PageableAdapter(product_grid,
					this, R.layout.loading, R.layout.reloading, handle);
			product_grid.setAdapter(productAdapter);
			product_grid.setOnScrollListener(productAdapter);
			product_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					positions = position;
					commonProductMess(position);

				}
			});
		} else {
			load.setVisibility(View.GONE);
			reload_layout.setVisibility(View.VISIBLE);
		}
	}

	public void onStart() {
		super.onStart();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The key must match the one read back in onCreate.
		savedInstanceState.putInt("position", positions);
	}

	/**
	 * Paging and the loading and reload footers come from PageAdapterAbstrator; this subclass only
	 * renders a row and keeps the ListView so async image callbacks can look up rows.
	 */
	private class PageableAdapter extends
			PageAdapterAbstrator<ProductDymInfo> {
		private ListView listView;

		public PageableAdapter(ListView listView, Context context,
				int loadingViewResourceId, int reloadViewResourceId,
				AbstractDataLoaderHandler<ProductDymInfo> handler) {
			super(listView, context, loadingViewResourceId, reloadViewResourceId,
					handler);
			this.listView = listView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewCache cache;
			// Row views are recycled. A new row gets its ProductViewCache stored as the tag, and a
			// reused row takes the cache back from the tag instead of searching its children
			// again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.product_grid_child, parent, false);
				cache = new ProductViewCache(convertView);
				convertView.setTag(cache);
			} else {
				cache = (ProductViewCache) convertView.getTag();
			}
			ProductDymInfo msg = getItem(position);
			ImageView product_icon = cache.getIcon();
			// The icon is tagged with its image URL so the callback below can find it by tag. If
			// the row has been recycled for another product, its tag has changed, and the late
			// image lands only on a view still tagged with that URL.
			product_icon.setTag(msg.product_icon);
			Drawable cachedImage = imageLoader.loadDrawable(msg.product_icon,
					getContext(), true, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								// A null drawable from the loader falls back to the empty icon
								// rather than leaving the old image.
								if (imageDrawable != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								} else {
									imageViewByTag
											.setImageResource(R.drawable.icon_empty);
								}
							}
						}
					});
			// An image that is ready now is used at once; otherwise the placeholder shows until
			// the callback fires.
			if (cachedImage != null) {
				product_icon.setImageDrawable(cachedImage);
			} else {
				product_icon.setImageResource(R.drawable.icon_empty);
			}
			return convertView;
		}
	}

	/**
	 * 点击产品调用详情页面
	 * 
	 * @param location
	 */
	private void commonProductMess(int location) {
		// The list position is used directly as an index into the handle's value list.
		ArrayList<ProductDymInfo> values = handle.getValue();
		ProductDymInfo productBean = values.get(location);
		// ProNewActivity dereferences pro_id, product_type and pro_web, so all three must be put.
		// No position extra is sent, so that screen keeps its default of 1.
		Intent productDetailIntent = new Intent(ProIntro.this,
				ProNewActivity.class);
		productDetailIntent.putExtra("pro_id", productBean.product_id);
		productDetailIntent.putExtra("product_type", productBean.product_type);
		productDetailIntent.putExtra("pro_web", productBean.product_web);
		startActivity(productDetailIntent);
	}

	/**
	 * 网络连接判断 返回boolean
	 */
	private boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline;
		// otherwise isAvailable decides.
		if (net == null) {
			return false;
		} else {
			return net.isAvailable();
		}
	}
}
