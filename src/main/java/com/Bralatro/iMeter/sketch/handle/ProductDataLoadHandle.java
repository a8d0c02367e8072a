/*
 * Loads a paged list of product entries from the server's getProductDym.do endpoint and hands them
 * to a list callback, keeping every item received in a cache. getValues starts a first-page
 * request only while the cache is empty, and otherwise returns the cache. getNext asks for more
 * while the cache is smaller than the server's reported total. Both requests run as AsyncTasks
 * that parse JSON in the background and report a status code to resultAvailable on the main
 * thread, which appends to the cache, notifies the stored callback and switches the activity's
 * progress, grid and reload views.
 */
package com.Bralatro.iMeter.sketch.handle;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.bean.ProductDymInfo;
import com.Bralatro.iMeter.sketch.interc.AbstractDataLoaderHandler;
import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDataLoadHandle implements AbstractDataLoaderHandler<ProductDymInfo> {

	private Activity activity;
	/**
	 * Cache of every item received so far. Its size is also sent as the page value for the next
	 * request, and it decides whether a retry repeats the first page or a later one.
	 */
	private ArrayList<ProductDymInfo> mValues = new ArrayList<ProductDymInfo>();
	/**
	 * Callback from the latest getValues or getNext call that started a request; resultAvailable
	 * delivers to whichever one was stored last.
	 */
	private AbstractDataLoaderHandler.DataLoadedCallback<ProductDymInfo> mCallback;
	/**
	 * Server "total" from the most recent parse. It stays 0 until a first response arrives, so
	 * getNext does nothing before then.
	 */
	private int mMaxItems;
	/**
	 * Set to true when a next-page request starts and cleared by status 0 or 1; the first-page
	 * path never sets it.
	 */
	private boolean mLoading;
	private ServerNetTools tools;
	/**
	 * Picks the type query value. 1 or 2 send type=1 or type=2; any other value sends no request,
	 * so parsing the empty string fails and status 0 follows.
	 */
	private int product_flag;

	public ProductDataLoadHandle(Activity cx, int type) {
		this.activity = cx;
		this.product_flag = type;
		tools = new ServerNetTools();
	}

	public ArrayList<ProductDymInfo> getValue() {
		return mValues;
	}

	@Override
	public int getMaxItems() {
		return mMaxItems;
	}

	@Override
	public void getValues(final DataLoadedCallback<ProductDymInfo> callback) {

		// An empty cache means nothing has loaded yet, or every attempt failed, so a first-page
		// request starts and the callback is kept for resultAvailable.
		if (mValues.isEmpty()) {
			this.mCallback = callback;
			new ProductFirstTask().execute();
		} else {
			callback.dataLoaded(mValues);
		}
	}

	@Override
	public void getNext(final DataLoadedCallback<ProductDymInfo> callback) {

		// Example: with total 25 and 10 items cached, the request carries page=10; once 25 are
		// cached, nothing starts.
		if (mValues.size() < this.mMaxItems) {
			mCallback = callback;
			// Without an active, available network, only a toast is shown and no request starts.
			if (this.checkNetwork()) {
				mLoading = true;
				new ProductSecondTask().execute(this.mValues.size());
			} else {
				Toast.makeText(this.activity,
						this.activity.getString(R.string.confirm_network_connective),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * Status 0 means an exception or an empty list, 2 a non-empty first page and 1 a non-empty
	 * later page; result can be null only with status 0.
	 */
	public void resultAvailable(int status, ArrayList<ProductDymInfo> result) {

		if (status == 0) {
			mLoading = false;
			activity.findViewById(R.id.load).setVisibility(View.GONE);
			final View reloadView = activity.findViewById(R.id.reload);
			reloadView.setVisibility(View.VISIBLE);
			Button btnReload = (Button) reloadView.findViewById(R.id.btn_reload);
			// The retry button repeats the page that failed: the first page while the cache is
			// empty, otherwise the page at the current cache size.
			btnReload.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							activity.findViewById(R.id.load)
									.setVisibility(View.VISIBLE);
							reloadView.setVisibility(View.GONE);
							if (mValues.isEmpty()) {
								new ProductFirstTask().execute();
							} else { // 下一页失败：重新请求那一页
								new ProductSecondTask().execute(mValues.size());
							}
						}
					});
		} else if (status == 2) {
			// First page: the progress view is hidden and the grid is shown before delivery;
			// mLoading is not changed on this path.
			activity.findViewById(R.id.load).setVisibility(View.GONE);
			activity.findViewById(R.id.product_jieshao_grid).setVisibility(
					View.VISIBLE);
			// The cache grows before the callback runs, so a getNext issued from the callback
			// requests the following page.
			mValues.addAll(result);
			mCallback.dataLoaded(result);
		} else if (status == 1) {
			mLoading = false;
			activity.findViewById(R.id.load).setVisibility(View.GONE);
			mValues.addAll(result);
			mCallback.dataLoaded(result);
		}

	}

	class ProductFirstTask extends
			AsyncTask<Void, Void, ArrayList<ProductDymInfo>> {

		@Override
		protected ArrayList<ProductDymInfo> doInBackground(Void... params) {
			// Any exception, such as a network or JSON error, is caught below and turned into
			// null, which onPostExecute reports as status 0.
			try {

				String result = "";
				if (product_flag == 2) {

					result = tools.invokeServer(Constant.getBackAddress()+ "getProductDym.do",
							"?type=2&page=0", "UTF-8");
				} else if (product_flag == 1) {
					result = tools.invokeServer(Constant.getBackAddress()+ "getProductDym.do",
							"?type=1&page=0", "UTF-8");
				}

				JSONObject json = new JSONObject(result);
				JSONArray dataArray = json.getJSONArray("data");
				// total becomes the limit that getNext compares the cache size against.
				mMaxItems = json.getInt("total");
				final int ARRAY_LENGTH = dataArray.length();
				final ArrayList<ProductDymInfo> list = new ArrayList<ProductDymInfo>(ARRAY_LENGTH);
				for (int i = 0; i < ARRAY_LENGTH; i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);// 获取每条数据
					// The first page fills only id, type, icon and web address; name, intro and
					// price stay unset here, unlike on later pages.
					ProductDymInfo dym = new ProductDymInfo();
					dym.product_id = jsonObject.getString("pro_id");
					dym.product_type = jsonObject.getString("product_type");
					dym.product_icon = jsonObject.getString("icon");
					dym.product_web = jsonObject.getString("product_address");
					list.add(dym);
				}
				return list;

			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX11异常+++++" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ProductDymInfo> result) {

			if (result == null || result.isEmpty()) {
				resultAvailable(0, result);
			} else {

				resultAvailable(2, result);
			}
		}

	}

	class ProductSecondTask extends
			AsyncTask<Integer, Void, ArrayList<ProductDymInfo>> {

		@Override
		protected ArrayList<ProductDymInfo> doInBackground(Integer... params) {
			try {
				// The cache size passed by getNext or the retry button, sent as the page
				// parameter.
				int param = params[0];
				String result = "";
				if (product_flag == 2) {

					result = tools.invokeServer(Constant.getBackAddress()+ "getProductDym.do",
							"?type=2&page=" + param, "UTF-8");
				} else if (product_flag == 1) {
					result = tools.invokeServer(Constant.getBackAddress()+ "getProductDym.do",
							"?type=1&page=" + param, "UTF-8");
				}

				JSONObject json = new JSONObject(result);
				JSONArray dataArray = json.getJSONArray("data");
				mMaxItems = json.getInt("total");
				final int ARRAY_LENGTH = dataArray.length();
				final ArrayList<ProductDymInfo> list = new ArrayList<ProductDymInfo>(ARRAY_LENGTH);
				for (int i = 0; i < ARRAY_LENGTH; i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);// 获取每条数据
					ProductDymInfo dym = new ProductDymInfo();
					dym.product_id = jsonObject.getString("pro_id");
					dym.product_name = jsonObject.getString("product_name");
					dym.product_type = jsonObject.getString("product_type");
					dym.product_icon = jsonObject.getString("icon");
					dym.product_intro = jsonObject.getString("product_intro");
					dym.product_price = jsonObject.getString("product_price");
					dym.product_web = jsonObject.getString("product_address");
					list.add(dym);
				}
				return list;

			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX12异常+++++" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ProductDymInfo> result) {

			if (result == null || result.isEmpty()) {
				resultAvailable(0, result);
			} else {
				resultAvailable(1, result);
			}
		}
	}

	/**
	 * Returns false when there is no active network; otherwise returns whether that network
	 * reports itself available.
	 */
	private boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) this.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cwjManager.getActiveNetworkInfo();
		if (network == null) {
			return false;
		} else {
			return network.isAvailable();
		}
	}
}
