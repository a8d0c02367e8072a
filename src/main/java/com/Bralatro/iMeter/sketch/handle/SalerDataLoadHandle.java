/*
 * Loads a paged list of seller entries from the server's getSalerAddress.do endpoint and hands
 * them to a list callback, caching every item received. The constructor's tag picks the query. Tag
 * 0 sends an is_flag value, while tag 1 builds a filter from country, city and region strings,
 * adding each one URL-encoded only when it differs from its matching resource string. getValues
 * starts the first-page task only while the cache is empty, and getNext starts the next-page task
 * while the cache is smaller than the reported count. Both tasks parse JSON in the background and
 * report to resultAvailable, which either appends and notifies or shows a no-seller toast.
 */
package com.Bralatro.iMeter.sketch.handle;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.SalerListActivity;
import com.Bralatro.iMeter.sketch.bean.SalerDymInfo;
import com.Bralatro.iMeter.sketch.interc.AbstractDataLoaderHandler;
import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalerDataLoadHandle implements AbstractDataLoaderHandler<SalerDymInfo> {

	private Activity activity;
	/**
	 * Set by the call that starts a request and used by resultAvailable. When the cache is
	 * non-empty, getValues delivers through this stored callback rather than the one passed in.
	 */
	private AbstractDataLoaderHandler.DataLoadedCallback<SalerDymInfo> mCallBack;
	/**
	 * Server "count" from the latest parse; it stays 0 until a first page arrives, so getNext does
	 * nothing before then.
	 */
	private int mMaxItems;
	private ArrayList<SalerDymInfo> mValue = new ArrayList<SalerDymInfo>();
	private boolean mLoading;
	private ServerNetTools serverTool;
	/**
	 * 0 selects the is_flag query. In the first-page task, 1 selects the filter query and any
	 * other value sends nothing, while the next-page task uses the filter query for every value
	 * other than 0.
	 */
	private int tag;
	/**
	 * Read only when tag is 0; the filter constructor leaves it as the empty string.
	 */
	private String is_flag = "";

	/**
	 * Filter values for the tag 1 query; a null value leaves that filter out.
	 */
	private String country;
	private String city;
	private String zero;

	/**
	 * For the is_flag query; country, city and region stay null.
	 */
	public SalerDataLoadHandle(Activity activity, int tag, String is_flag) {
		this.activity = activity;
		serverTool = new ServerNetTools();
		this.tag = tag;
		this.is_flag = is_flag;
	}

	/**
	 * For the filter query; is_flag keeps its empty default.
	 */
	public SalerDataLoadHandle(SalerListActivity activity, int tag,
			String country, String city, String zero) {

		this.activity = activity;
		serverTool = new ServerNetTools();
		this.tag = tag;
		this.country = country;
		this.city = city;
		this.zero = zero;
	}

	@Override
	public int getMaxItems() {
		return mMaxItems;
	}

	public ArrayList<SalerDymInfo> getValue() {
		return mValue;
	}

	@Override
	public void getValues(DataLoadedCallback<SalerDymInfo> callback) {

		if (mValue.isEmpty()) {
			this.mCallBack = callback;
			new SalerFirstListTask().execute();
		} else {
			this.mCallBack.dataLoaded(mValue);
		}

	}

	@Override
	public void getNext(DataLoadedCallback<SalerDymInfo> callback) {
		// Example: with count 30 and 20 items cached, the request carries page=20; at 30 cached,
		// nothing starts.
		if (mValue.size() < mMaxItems) {
			this.mLoading = true;
			this.mCallBack = callback;
			new SalerSecondListTask().execute(mValue.size());
		}
	}

	@Override
	public boolean isLoading() {
		return this.mLoading;
	}

	/**
	 * Status 0 covers an exception, a server status of "0" on the first page, or an empty page. It
	 * only clears mLoading and shows a toast, with no callback and no retry.
	 */
	public void resultAvailable(int status, ArrayList<SalerDymInfo> result) {
		if (status == 0) {
			this.mLoading = false;
			Toast.makeText(this.activity,this.activity.getString(R.string.no_saler),Toast.LENGTH_SHORT).show();
		} else if (status == 2) {
			mValue.addAll(result);
			mCallBack.dataLoaded(result);
		} else if (status == 1) {
			this.mLoading = false;
			mValue.addAll(result);
			mCallBack.dataLoaded(result);
		}
	}

	class SalerFirstListTask extends
			AsyncTask<Void, Void, ArrayList<SalerDymInfo>> {

		@Override
		protected ArrayList<SalerDymInfo> doInBackground(Void... params) {
			String jsonString = "";
			if (tag == 0) {
				jsonString = serverTool.invokeServer(Constant.getBackAddress()
						+ "getSalerAddress.do", "?is_tag=1&page=0&is_flag=" + is_flag, "UTF-8");
			} else if (tag == 1) {
				// The condition always starts with is_tag=1&page=0, so each empty-string check
				// below is true and every added filter gets a leading ampersand; with only a city
				// given, the result is is_tag=1&page=0&is_city= followed by the encoded city.
				String condition = "is_tag=1&page=0";
				try {
					// A value that equals the country resource string after trimming is skipped;
					// otherwise the untrimmed value is the one encoded.
					if(country!= null && !activity.getString(R.string.country).equals(country.trim())){
						 
						condition +="&is_country="+URLEncoder.encode(country, "UTF-8");
					}
					if(city != null && !activity.getString(R.string.city).equals(city.trim())){

						if(!"".equals(condition)){
							condition +="&";
						}
						condition += "is_city="+URLEncoder.encode(city, "UTF-8");
					}
					if(zero != null && !activity.getString(R.string.region).equals(zero.trim())){

						if(!"".equals(condition)){
							condition +="&";
						}
						condition += "is_zero="+URLEncoder.encode(zero, "UTF-8");
					}
					 
				} catch (UnsupportedEncodingException e) {
					// Java requires every platform to support UTF-8, so encode does not throw
					// here; the request below runs either way.
					e.printStackTrace();
					Trace.e("XX13异常+++++"+e.getMessage());
				}
				jsonString = serverTool.invokeServer(Constant.getBackAddress()+ "getSalerAddress.do",
						"?" + condition, "UTF-8");
			}
			ArrayList<SalerDymInfo> salerDymArrayList = null;
			try {
				JSONObject json = new JSONObject(jsonString);
				try {
					// status is read with get and turned into text, so a numeric 0 and a string
					// "0" both match below; a missing status throws and returns null.
					String status = json.get("status") + "";
					salerDymArrayList = new ArrayList<SalerDymInfo>();
					// A status of "0" leaves an empty list and mMaxItems unchanged, which
					// onPostExecute reports as status 0.
					if (!"0".equals(status)) {
						mMaxItems = json.getInt("count");
						JSONArray dataArray = json.getJSONArray("data");
						// Every key read below must exist in each entry; a single missing key
						// throws and discards the whole page.
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jsonObject = dataArray.getJSONObject(i);// 获取每条数据
							SalerDymInfo salerDymInfo = new SalerDymInfo();
							salerDymInfo.salerName = jsonObject.getString("salerName");
							salerDymInfo.address = jsonObject.getString("address");
							salerDymInfo.phone = jsonObject.getString("phone");
							salerDymInfo.qqAddress = jsonObject.getString("qqAddress");
							salerDymInfo.address_jingdu = jsonObject.getString("address_jingdu");
							salerDymInfo.address_weidu = jsonObject.getString("address_weidu");
							salerDymInfo.is_tag = jsonObject.getString("is_tag");
							salerDymArrayList.add(salerDymInfo);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e("XX14异常+++++"+e.getMessage());
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX15异常+++++"+e.getMessage());
				return null;
			}
			return salerDymArrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<SalerDymInfo> result) {

			// null means an exception and an empty list means no sellers; both go to status 0.
			if (result == null || result.isEmpty()) {
				resultAvailable(0, result);
			} else {
				resultAvailable(2, result); // retrieved
			}
		}
	}

	class SalerSecondListTask extends
			AsyncTask<Integer, Void, ArrayList<SalerDymInfo>> {

		@Override
		protected ArrayList<SalerDymInfo> doInBackground(Integer... parameter) {

			// The cache size from getNext, sent as the page parameter.
			int param = parameter[0];
			String jsonString = "";
			if (tag == 0) {
				jsonString = serverTool.invokeServer(Constant.getBackAddress()
						+ "getSalerAddress.do", "?is_tag=1&page=" + param
						+ "&is_flag=" + is_flag, "UTF-8");
			} else {
				String condition = "is_tag=1&page=" + param;
				try {
					if(country!= null && !activity.getString(R.string.country).equals(country.trim())){
						condition +="&is_country="+URLEncoder.encode(country, "UTF-8");
					}
					if(city != null && !activity.getString(R.string.city).equals(city.trim())){

						if(!"".equals(condition)){
							condition +="&";
						}
						condition += "is_city="+URLEncoder.encode(city, "UTF-8");
					}
					if(zero != null && !activity.getString(R.string.region).equals(zero.trim())){

						if(!"".equals(condition)){
							condition +="&";
						}
						condition += "is_zero="+URLEncoder.encode(zero, "UTF-8");
					}
					 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Trace.e("XX16异常+++++"+e.getMessage());
				}
				jsonString = serverTool.invokeServer(Constant.getBackAddress()
						+ "getSalerAddress.do", "?" + condition, "UTF-8");
			}

			ArrayList<SalerDymInfo> salerDymArrayList = null;
			try {
				// There is no status check here: the response must carry data and count, or the
				// exception path returns null.
				JSONObject json = new JSONObject(jsonString);
				JSONArray dataArray = json.getJSONArray("data");
				// count refreshes the limit that getNext compares against.
				mMaxItems = json.getInt("count");

				salerDymArrayList = new ArrayList<SalerDymInfo>(
						dataArray.length());
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);// 获取每条数据
					SalerDymInfo salerDymInfo = new SalerDymInfo();
					salerDymInfo.salerName = jsonObject.getString("salerName");
					salerDymInfo.address = jsonObject.getString("address");
					salerDymInfo.phone = jsonObject.getString("phone");
					salerDymInfo.qqAddress = jsonObject.getString("qqAddress");
					salerDymInfo.address_jingdu = jsonObject.getString("address_jingdu");
					salerDymInfo.address_weidu = jsonObject.getString("address_weidu");
					salerDymInfo.is_tag = jsonObject.getString("is_tag");
					salerDymArrayList.add(salerDymInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("XX17异常+++++"+e.getMessage());
				return null;
			}
			return salerDymArrayList;

		}

		@Override
		protected void onPostExecute(ArrayList<SalerDymInfo> result) {
			// A failed next page shows the toast, clears mLoading and leaves the cache as it was,
			// so a later getNext asks for the same page again.
			if (result == null || result.isEmpty()) {
				resultAvailable(0, result);
			} else {
				resultAvailable(1, result); // retrieved
			}
		}
	}
}
