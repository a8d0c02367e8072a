/*
 * Lets the user pick a country, a city and a region from cascading drop-downs, then open a seller
 * list either filtered by them or unfiltered, and shows both the device location and a returned
 * point on a map. AllCityTask fetches the nested country, city and region tree in the background
 * and stores it as three flat name lists plus two count lists. setCountyValue uses those counts to
 * cut out the cities of the chosen country and the regions of the chosen city. city_flag and
 * zero_flag record which levels have been chosen and gate the later drop-downs and the search
 * button. The location client feeds MyLocationListenner, and a point returned from
 * SalerListActivity is reverse geocoded and marked on the map.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.adapter.AbstractSpinerAdapter;
import com.Bralatro.iMeter.sketch.handle.SpinerPopWindow;
import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalerActivity extends Activity implements View.OnClickListener{

	private RelativeLayout relative_id;
	private RelativeLayout relative_id1;
	private RelativeLayout relative_id2;
	private RelativeLayout relative_id3;
	private TextView select_country_text;
	private TextView select_city_text;
	private TextView select_zero_text;
	private SpinerPopWindow mSpinerPopWindow;
	private ServerNetTools tools;
	/**
	 * Regions of the currently chosen city, shown by the region pop-up.
	 */
	private ArrayList<String> zeroArrayLists;
	/**
	 * Global indexes into cityArrayList, and so into zeroCount, of the cities now offered, one
	 * entry per entry of cityArrayLists.
	 */
	private ArrayList<Integer> zeroCounts;
	/**
	 * Request code for both SalerListActivity launches; onActivityResult matches it as case 1.
	 */
	private int REQUEST_RESULT = 1;
	private Double jingdu = 0.0;
	private Double weidu = 0.0;

	
	/**
	 * Flat data from AllCityTask: cities come in country order and regions in city order, while
	 * cityCount holds the number of cities for each country and zeroCount the number of regions
	 * for each city, in the same orders.
	 */
	private ArrayList<String> countryArrayList = new ArrayList<String>();
	private ArrayList<String> cityArrayList = new ArrayList<String>();
	private ArrayList<String> zeroArrayList = new ArrayList<String>();
	private ArrayList<Integer> cityCount = new ArrayList<Integer>();
	private ArrayList<Integer> zeroCount = new ArrayList<Integer>();
	/**
	 * Cities of the currently chosen country, shown by the city pop-up.
	 */
	private ArrayList<String> cityArrayLists = new ArrayList<String>();
    /**
     * Scratch state that setCountyValue reuses, for the selected global index and for the length
     * of the slice it copies.
     */
    private int position = 0;
    private int value = 0;
    /**
     * city_flag turns true once a country is chosen; zero_flag turns true once a city is chosen
     * and is reset when the country changes.
     */
    private boolean city_flag = false;
    private boolean zero_flag = false;
    
    
	public MapView mMapView;
	public BaiduMap mBaiduMap;
	private MyLocationConfigeration.LocationMode mCurrentMode;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Created on the first returned point and reused after that.
	 */
	public GeoCoder mSearch = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.main_list_head);
		tools = new ServerNetTools();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(this);
		TextView tutorial = (TextView) findViewById(R.id.tutorial);
		tutorial.setVisibility(View.GONE);
		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setText(R.string.sale_res);
		tutorial_center.setVisibility(View.VISIBLE);

		ImageView list_main = (ImageView) findViewById(R.id.list_main);
		list_main.setVisibility(View.VISIBLE);
		list_main.setOnClickListener(this);

		LinearLayout line_view = (LinearLayout) findViewById(R.id.line_view);
		line_view.setVisibility(View.GONE);
		
		select_country_text = (TextView) findViewById(R.id.select_country_text);
		select_city_text = (TextView) findViewById(R.id.select_city_text);
		select_zero_text = (TextView) findViewById(R.id.select_zero_text);
		relative_id = (RelativeLayout) findViewById(R.id.relative_id);
		relative_id1 = (RelativeLayout) findViewById(R.id.relative_id1);
		relative_id2 = (RelativeLayout) findViewById(R.id.relative_id2);
		relative_id3 = (RelativeLayout) findViewById(R.id.relative_id3);
		// Without a network the place data is never requested, so the drop-downs stay empty.
		if (checkNetwork()) {
			new AllCityTask().execute();
		}
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Location updates are requested every 1000 ms, in bd09ll coordinates.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The selectors and the search row get click listeners only if the network is up at this
		// point; otherwise they stay inert until a later onStart finds a network.
		if (checkNetwork()) {
			relative_id.setOnClickListener(this);
			relative_id1.setOnClickListener(this);
			relative_id2.setOnClickListener(this);
			relative_id3.setOnClickListener(this);
		} else {
			Toast.makeText(this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onPause() {  
	    // The map view follows the activity's pause and resume.
	    mMapView.onPause();  
	    super.onPause();  
	}  
	
	@Override
	protected void onResume() {  
	    mMapView.onResume();  
	    super.onResume();  
	}  
	
	@Override
	protected void onDestroy() {
		 // 停止定位
	    mLocClient.stop();
	    // mMapView is set to null after it is destroyed, and MyLocationListenner checks for that,
	    // so a late location update is ignored.
	    mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		
	}
	
	@Override
	public void onClick(View v) {
		// The activity is the click handler for the logo, list_main and the four place rows, and
		// it dispatches by view id.
		switch (v.getId()) {
		case R.id.relative_id:
			showSpinWindow(R.id.relative_id);
			break;
		case R.id.relative_id1:
			showSpinWindow(R.id.relative_id1);
			break;
		case R.id.relative_id2:
			showSpinWindow(R.id.relative_id2);
			break;
		case R.id.relative_id3:
			// Search needs at least a chosen country; the city and region texts are sent as shown,
			// which may still be the placeholder labels. is_tag "1" marks a search with place
			// values, while list_main sends "0" without them.
			if (city_flag) {
				String country = select_country_text.getText().toString();
				String city = select_city_text.getText().toString();
				String zero = select_zero_text.getText().toString();
				Intent salerListIntent = new Intent(SalerActivity.this, SalerListActivity.class);
				salerListIntent.putExtra("country", country);
				salerListIntent.putExtra("city", city);
				salerListIntent.putExtra("zero", zero);
				salerListIntent.putExtra("is_tag", "1");
				startActivityForResult(salerListIntent, REQUEST_RESULT);
			} else {
				Toast.makeText(this, getString(R.string.choose_country), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.logo_id:
			finish();
			break;
		case R.id.list_main:
			Intent salerListIntent = new Intent(SalerActivity.this, SalerListActivity.class);
			salerListIntent.putExtra("is_tag", "0");
			startActivityForResult(salerListIntent, REQUEST_RESULT);
			break;
		default:
			break;
		}
		
	}
	
	
    private void showSpinWindow(int id){ 
    	// A new pop-up is built each time one opens and shown before its data is filled; the city
    	// and region pop-ups stay empty, with a hint, until the level above them has been chosen.
    	this.mSpinerPopWindow = new SpinerPopWindow(this); 
        switch (id) {
		case R.id.relative_id:
			mSpinerPopWindow.setWidth(relative_id.getWidth()); 
	    	mSpinerPopWindow.showAsDropDown(relative_id);  
	    	mSpinerPopWindow.refreshData(countryArrayList,0);
			mSpinerPopWindow.setItemListener(new SelectItemListener(R.id.relative_id)); 
			break;
		case R.id.relative_id1:
			mSpinerPopWindow.setWidth(relative_id1.getWidth()); 
	    	mSpinerPopWindow.showAsDropDown(relative_id1);
	    	if (city_flag) {
				mSpinerPopWindow.refreshData(cityArrayLists,0);
			} else {
				Toast.makeText(this, getString(R.string.choose_country), Toast.LENGTH_SHORT).show();
			}
			mSpinerPopWindow.setItemListener(new SelectItemListener(R.id.relative_id1));
			break;
		case R.id.relative_id2:
			mSpinerPopWindow.setWidth(relative_id2.getWidth()); 
	    	mSpinerPopWindow.showAsDropDown(relative_id2);
	    	if (zero_flag) {
				mSpinerPopWindow.refreshData(zeroArrayLists,0);
			} else {
				Toast.makeText(this, getString(R.string.choose_city), Toast.LENGTH_SHORT).show();
			}
			mSpinerPopWindow.setItemListener(new SelectItemListener(R.id.relative_id2));
			break;

		default:
			break;
		}
		
    } 
	
    class GetGeoCodeResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //没有检索到结果
            	Toast.makeText(SalerActivity.this, getString(R.string.apologize), Toast.LENGTH_SHORT).show();
            	return;
            }
			 //获取反向地理编码结果
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
	                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only a RESULT_CANCELED return carries a point: the first number of position_map goes
			// second into LatLng, whose constructor takes latitude first, so "116.40,39.91" is
			// read as longitude 116.40 and latitude 39.91.
			if (resultCode == RESULT_OK) {
				
			} else if (resultCode == RESULT_CANCELED) {
				String position_name = data.getExtras().getString("position_map");
				String[] names = position_name.split(",");
				jingdu = Double.valueOf(names[0].trim());
				weidu = Double.valueOf(names[1].trim());
				
				Trace.i("经纬度为+++++++" + jingdu + ","+ weidu );
				
				if (mSearch == null) {// 每次回来都用同一个反向地理编码器
					mSearch = GeoCoder.newInstance();
					mSearch.setOnGetGeoCodeResultListener(new GetGeoCodeResultListener());
				}
    
        	    // Reverse geocoding is asynchronous, and GetGeoCodeResultListener places the
        	    // marker when the answer arrives.
        	    LatLng ptCenter = new LatLng(weidu, jingdu);
        	    // 反Geo搜索
        	    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
        	            .location(ptCenter));
				
			}
			break;

		default:
			break;
		}
		
	}
	/***
	 * 服务器获取国家信息
	 *
	 */
	class AllCityTask extends AsyncTask<Void, Void, JSONObject>{
		// 后台线程只填本任务的列表，读完整个回复后才在界面线程里交给选择框
		private ArrayList<String> countries = new ArrayList<String>(), cities = new ArrayList<String>(), zeros = new ArrayList<String>();
		/**
		 * citiesPerCountry[i] is how many of the following cities belong to country i, and
		 * zerosPerCity does the same for regions per city; two countries with 2 and 3 cities give
		 * [2, 3] and five cities.
		 */
		private ArrayList<Integer> citiesPerCountry = new ArrayList<Integer>(), zerosPerCity = new ArrayList<Integer>();

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The whole country, city and region tree is fetched in one request with is_tag=0.
			String jsonString = tools.invokeServer(Constant.getBackAddress()
					+ "getSalerAddress.do", "?is_tag=" + "0", "UTF-8");
			try {
				// Expected shape: data is an array of objects with country and dataCity, each city
				// has city and dataZero, and each region has zero; a missing key throws
				// JSONException and the task returns null.
				JSONObject json = new JSONObject(jsonString);
				JSONArray dataArray = json.getJSONArray("data");
				int ARRAY_LENGTH = dataArray.length();
				for (int i = 0; i < ARRAY_LENGTH; i++) {
					JSONObject countryArray = dataArray.getJSONObject(i);
					String country = countryArray.getString("country");
					countries.add(country);
					JSONArray jsonCountry = countryArray.getJSONArray("dataCity");
					citiesPerCountry.add(jsonCountry.length());
					for (int j = 0; j < jsonCountry.length(); j++) {
						JSONObject cityArray = jsonCountry.getJSONObject(j);
						String city = cityArray.getString("city");
						cities.add(city);
						JSONArray jsonZero = cityArray.getJSONArray("dataZero");
						zerosPerCity.add(jsonZero.length());
						for (int n = 0; n < jsonZero.length(); n++) {
							JSONObject zeroArray = jsonZero.getJSONObject(n);
							String zero = zeroArray.getString("zero");
							zeros.add(zero);
						}
					}
					
				}
				// The JSON object only marks success; onPostExecute copies the task's own lists.
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
				Trace.e("XX44异常+++++" + e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			// On failure nothing is added, so the drop-downs remain empty.
			if (json == null) {
				Toast.makeText(SalerActivity.this, getString(R.string.apologize), Toast.LENGTH_SHORT).show();
				return;
			}
			// The shared lists are appended to here, on the UI thread, so they are not touched
			// while parsing runs.
			countryArrayList.addAll(countries);
			cityArrayList.addAll(cities);
			zeroArrayList.addAll(zeros);
			cityCount.addAll(citiesPerCountry);
			zeroCount.addAll(zerosPerCity);
		}
	}
	private boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cwjManager.getActiveNetworkInfo();
		if (network == null) {
			return false;
		} else {
			return network.isAvailable();
		}
	}
	/**
	 * 定位监听，有新位置时更新地图上的当前位置
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
		    // The heading is fixed at 100 degrees; only the accuracy and the position come from
		    // the fix.
		    MyLocationData locData = new MyLocationData.Builder()
		            .accuracy(location.getRadius())
		            // 此处设置开发者获取到的方向信息，顺时针0-360
		            .direction(100).latitude(location.getLatitude())
		            .longitude(location.getLongitude()).build();
		    mBaiduMap.setMyLocationData(locData);
			// Only the first fix recentres the map; later fixes only update the location data.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng locationPoint = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locationPoint);
				mBaiduMap.animateMapStatus(u);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	// 回调spinner的点击
	class SelectItemListener implements AbstractSpinerAdapter.IOnItemSelectListener{
		/**
		 * Holds the id of the row whose pop-up created it, so setCountyValue knows which level was
		 * picked.
		 */
		public int index;
		public SelectItemListener(int relativeId) {
			index = relativeId;
		}

		@Override
		public void onItemClick(int pos) {
			setCountyValue(pos, index);
		}
	}
	
	
	private void setCountyValue(int pos, int index) {
		switch (index) {
		case R.id.relative_id:
			if ((pos >= 0) && (pos < countryArrayList.size())) {
				city_flag = true;
				String values = countryArrayList.get(pos);
				if (!values.equals(select_country_text.getText().toString())) {// 换了国家：城市和区域回到未选
					zero_flag = false;
					select_city_text.setText(R.string.city);
					select_zero_text.setText(R.string.region);
				}
				select_country_text.setText(values);
				position = pos;
				// This country's cities start at the sum of cityCount for the countries before it:
				// with cityCount [2, 3] and pos 1, the start is 2 and value is 3, so cities 2, 3
				// and 4 are copied and zeroCounts becomes [2, 3, 4].
				int position_city = 0;
				cityArrayLists.clear();
				for (int i = 0; i < cityCount.size(); i++) {
					if (i == position) {
						value = cityCount.get(i);
						break;
					}
					position_city += cityCount.get(i);
				}
				// Each offered city's global index is kept so that a position in the city pop-up
				// can be mapped back to zeroCount.
				zeroCounts = new ArrayList<Integer>(value);
				for (int i = 0; i < value; i++) {
					String city = cityArrayList.get(position_city);
					cityArrayLists.add(city);
					zeroCounts.add(position_city);
					position_city++;
				}
				
			
			} 
			break;
		case R.id.relative_id1:
			if (city_flag) {
				// Maps the pop-up position to the global city index: with zeroCounts [2, 3, 4],
				// pos 1 gives position 3, so the region slice starts at
				// zeroCount[0]+zeroCount[1]+zeroCount[2] and has length zeroCount[3].
				position = zeroCounts.get(pos);
				if ((pos >= 0) && (pos < cityArrayLists.size())) {
					// Choosing a city enables the region pop-up; the region text keeps any earlier
					// choice.
					zero_flag = true;
					String values = cityArrayLists.get(pos);
					select_city_text.setText(values);
					int position_zero = 0;
					for (int i = 0; i < zeroCount.size(); i++) {
						if (i == position) {
							value = zeroCount.get(i);
							break;
						}
						position_zero += zeroCount.get(i);
					}
					zeroArrayLists = new ArrayList<String>(value);
					for (int i = 0; i < value; i++) {
						String zero = zeroArrayList.get(position_zero);
						zeroArrayLists.add(zero);
						position_zero++;
					}
				
				} 
			} else {
				Toast.makeText(this, getString(R.string.choose_country), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.relative_id2:
			// Only the region label is set; the search reads that text later.
			if (zero_flag) {
				if ((pos >= 0) && (pos < zeroArrayLists.size())) {
					String value = zeroArrayLists.get(pos);
					select_zero_text.setText(value);
				} 
				
			} else {
				Toast.makeText(this, getString(R.string.choose_city), Toast.LENGTH_SHORT).show();
			}
			
		default:
			break;
		}
	}
	
}
