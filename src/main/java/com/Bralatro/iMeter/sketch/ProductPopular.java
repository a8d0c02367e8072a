/*
 * Shows a paged list of promoted products and opens a detail screen for the row that is tapped. On
 * create the network is checked: if it is reachable, loadList builds a PopularDataHandle and a
 * PageableAdapter over the ListView; if not, the reload panel is shown, and its button retries
 * after a two-second delay. A tapped row goes through commonProductMess, which takes the item from
 * the handle's value list and sends it, with its position and the list size, to
 * PopularDetailActivity. That activity's result steps to the previous or the next item, and each
 * row's picture is loaded asynchronously and matched back to its view by URL tag.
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
import com.Bralatro.iMeter.sketch.bean.PopularViewCache;
import com.Bralatro.iMeter.sketch.bean.ProductPopularDymInfo;
import com.Bralatro.iMeter.sketch.handle.PopularDataHandle;
import com.Bralatro.iMeter.sketch.interc.AbstractDataLoaderHandler;
import com.Bralatro.iMeter.sketch.interc.PageAdapterAbstrator;

import java.util.ArrayList;

public class ProductPopular extends Activity{
	
	private TextView tutorial;
	/**
	 * One loader instance serves every row that getView builds.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private ListView product_tuiguang;
	/**
	 * Only loadList assigns this, and it builds a new handle on every call; commonProductMess
	 * reads item data from it, so clicks always refer to the latest load.
	 */
	private PopularDataHandle handle;
	private LinearLayout load;
	private LinearLayout reload_layout;
	private Button btn_reload;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_tuiguang_main);
		
		tutorial = (TextView) findViewById(R.id.tutorial);
		tutorial.setVisibility(View.GONE);
		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setText(R.string.product_tuiguang);
		tutorial_center.setVisibility(View.VISIBLE);
		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(new View.OnClickListener() {
			

				@Override
				public void onClick(View v) {
					
					finish();
				}
			});
		
		LinearLayout line_layout = (LinearLayout) findViewById(R.id.line_view);
		line_layout.setVisibility(View.GONE);
		
		reload_layout = (LinearLayout) findViewById(R.id.reload);
		load = (LinearLayout) findViewById(R.id.load);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading panel is shown at once (see below), and the network check runs two
				// seconds later on this thread's handler; if the device is still offline, the
				// reload panel comes back.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//判断网络如果不通的话，就提示相关信息；网络通了就加载列表
						if (checkNetwork()) {
							loadList();
						} else {
							ProductPopular.this.load.setVisibility(View.GONE);
							ProductPopular.this.reload_layout.setVisibility(View.VISIBLE);
						}
					}
				}, 2000);
				ProductPopular.this.load.setVisibility(View.VISIBLE);
				ProductPopular.this.reload_layout.setVisibility(View.GONE);
			
			}
		});

		product_tuiguang = (ListView) findViewById(R.id.product_tuiguang_list);
		product_tuiguang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				commonProductMess(position);
			}
		});
		// The first load follows the same rule as the reload button but without the delay.
		if (checkNetwork()) {
			loadList();
		} else {
			load.setVisibility(View.GONE);
			reload_layout.setVisibility(View.VISIBLE);
		}
		
	}

	// 建立分页列表，开始加载第一页
	private void loadList() {
		// A new handle and adapter are built on each call, so a retry starts again from the first
		// page; the adapter is also registered as the scroll listener, so scroll events reach the
		// same object that holds the handle.
		handle = new PopularDataHandle(ProductPopular.this, 3);
		PageableAdapter adapter = new PageableAdapter(product_tuiguang, ProductPopular.this, R.layout.loading, R.layout.reloading, handle);
		product_tuiguang.setAdapter(adapter);
		product_tuiguang.setOnScrollListener(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
	}
	
	
	/**
	 * The position indexes the handle's loaded value list, and maxPosition tells the detail screen
	 * how many items exist; request code 0 is the one onActivityResult matches.
	 */
	private void commonProductMess(int position) {
		ArrayList<ProductPopularDymInfo> values = handle.getValue();
		ProductPopularDymInfo popularBean = values.get(position);
		Intent productDetailIntent = new Intent(ProductPopular.this,
				PopularDetailActivity.class);
		productDetailIntent.putExtra("bussId", popularBean.popular_buss);
		productDetailIntent.putExtra("proIntro", popularBean.popular_info);
		productDetailIntent.putExtra("proWeb", popularBean.popular_address);
		productDetailIntent.putExtra("position", position);
		productDetailIntent.putExtra("maxPosition", values.size());
		startActivityForResult(productDetailIntent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns the position it showed: result 1 reopens the item before it
		// and result 2 the item after it, so position_pass 4 gives 3 or 5; any other result stays
		// on the list.
		switch (requestCode) {
		case 0:
			if (resultCode == 1) { // 标识上一页
				int position_pass = data.getExtras().getInt("position_pass");
				commonProductMess(position_pass-1);
			} else if (resultCode == 2) { // 反之下一页
				int position_pass = data.getExtras().getInt("position_pass");
				commonProductMess(position_pass+1);
			} 
			break;

		default:
			break;
		}

	}
	
	/**
	 * No active network counts as offline; otherwise the availability of the active network
	 * decides.
	 */
	private boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cwjManager.getActiveNetworkInfo();
		if (network == null) {
			return false;
		} else {
			return network.isAvailable();
		}
	}
	
	
	private class PageableAdapter extends PageAdapterAbstrator<ProductPopularDymInfo> {

		private ListView listView;
		
		public PageableAdapter(ListView listView, Context context,
				int loadingViewResourceId, int reloadViewResourceId,
				AbstractDataLoaderHandler<ProductPopularDymInfo> handler) {
			super(listView, context, loadingViewResourceId,
					reloadViewResourceId, handler);
			this.listView = listView;
		}

		/**
		 * Rows are recycled: a new row stores its view cache in its tag, and a reused row reads
		 * the cache back from there.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopularViewCache popularViewCache;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_grid_child, parent, false);
				popularViewCache = new PopularViewCache(convertView);
				convertView.setTag(popularViewCache);
			} else {
				popularViewCache = (PopularViewCache) convertView.getTag();
			}

			ProductPopularDymInfo productPopularDymInfo = getItem(position);

			ImageView popular_picture = popularViewCache.getPicture();
			// The URL is set as the tag before loading so the callback can find this ImageView by
			// URL; if the row has been recycled for another item in the meantime, its tag has
			// changed and the late image is not applied to it.
			popular_picture.setTag(productPopularDymInfo.popular_picture);
			Drawable cachedImage = imageLoader.loadDrawable(
					productPopularDymInfo.popular_picture, getContext(), true,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is an image that is available now; otherwise a placeholder is
			// shown until the callback sets the real picture.
			if (cachedImage != null) {
				popular_picture.setImageDrawable(cachedImage);
			} else {
				popular_picture.setImageResource(R.drawable.icon_empty);
			}
			return convertView;
		}
		
		
		
	}
	
}
