/*
 * Robolectric tests of the dealer search screens, with VendorServerRule in place for every test.
 * They cover the country, city and region pickers, the search and list buttons that open
 * SalerListActivity, page loading as the list scrolls, the call and map actions on VIP rows under
 * a Chinese locale, and the map following the phone's location. Helpers act as a user would:
 * clicking a picker opens a PopupWindow whose ListView is read and clicked. settle, imported from
 * ProductsTest, runs after each screen is built, before anything is asserted.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.Bralatro.iMeter.sketch.ProductsTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.bean.SalerDymInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealersTest {
	@Rule
	public final VendorServerRule vendor = new VendorServerRule();

	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // 用户用手指操作
	}

	/**
	 * Builds and fully starts the dealer screen, then settles so its first content is in place.
	 */
	private static SalerActivity openDealers() throws Exception {
		SalerActivity saler = Robolectric.buildActivity(SalerActivity.class).setup().get();
		settle();
		return saler;
	}

	private static SalerListActivity openList(Intent intent) throws Exception {
		SalerListActivity list = Robolectric.buildActivity(SalerListActivity.class, intent).setup().get();
		settle();
		return list;
	}

	/**
	 * The most recent popup the application showed; the picker helpers rely on its content view
	 * being a ListView.
	 */
	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView();
	}

	// 点一个选择框，返回弹出的选项
	private static List<String> open(Activity activity, int field) {
		// Items are read back as Strings, so picker adapters must hold plain text.
		activity.findViewById(field).performClick();
		ListAdapter items = popupList().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			texts.add((String) items.getItem(i));
		return texts;
	}

	private static void pick(int pos) {
		ListView list = popupList();
		// performItemClick needs a row view, so getView builds one for pos, and pos is also passed
		// as the row id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/**
	 * Picks city index city, then returns the regions the region picker offers for it. A country
	 * must already be chosen.
	 */
	private static List<String> regionsOf(SalerActivity saler, int city) {
		open(saler, R.id.relative_id1);
		pick(city);
		return open(saler, R.id.relative_id2);
	}

	private static String label(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// 列表里已载入的经销商
	private static List<String> names(SalerListActivity activity) {
		// Items of other types are skipped, so only dealer rows are counted.
		ListAdapter items = ((ListView) activity.findViewById(R.id.list_main_saler)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) instanceof SalerDymInfo)
				names.add(((SalerDymInfo) items.getItem(i)).salerName);
		return names;
	}

	// 像手指一样往下滑到底，再等下一页
	private static void scrollToEnd(SalerListActivity activity) throws Exception {
		ListView list = activity.findViewById(R.id.list_main_saler);
		// Each step scrolls a third of the list's height, and the loop stops once the last item is
		// visible or after 50 steps, so a list that never ends cannot hang the test.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			list.scrollListBy(list.getHeight() / 3);
		settle();
	}

	// 屏幕上显示的那一行
	private static View shown(SalerListActivity activity, String name) {
		ListView list = activity.findViewById(R.id.list_main_saler);
		// Only attached child views are searched, so the dealer must actually be on screen, not
		// just in the adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			View name_text = list.getChildAt(i).findViewById(R.id.text_name);
			if (name_text != null && name.equals(label(name_text)))
				return list.getChildAt(i);
		}
		throw new AssertionError(name + " not shown");
	}

	private static void assertAt(double latitude, double longitude, LatLng point) {
		// A tolerance of 1e-9 means the coordinates must match almost exactly, with no rounding
		// allowed.
		assertEquals(latitude, point.latitude, 1e-9);
		assertEquals(longitude, point.longitude, 1e-9);
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Before a country is chosen, the city picker and the search button each ask for a country by
	 * toast, the region picker asks for a city, and the search starts nothing. Then choosing 中国,
	 * 深圳市 (index 1) and 福田区 (index 1) shows each choice in its label and narrows the next picker's
	 * options.
	 */
	@Test
	public void pickersOfferTheChosenCountrysCitiesAndTheCitysRegions() throws Exception {
		SalerActivity saler = openDealers();
		open(saler, R.id.relative_id1);
		assertEquals(string(R.string.choose_country), ShadowToast.getTextOfLatestToast());
		open(saler, R.id.relative_id2);
		assertEquals(string(R.string.choose_city), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		saler.findViewById(R.id.relative_id3).performClick();
		assertEquals(string(R.string.choose_country), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(saler).getNextStartedActivity());

		assertEquals(Arrays.asList("中国", "United States", "Germany"), open(saler, R.id.relative_id));
		pick(0);
		assertEquals("中国", label(saler.findViewById(R.id.select_country_text)));
		assertEquals(Arrays.asList("北京市", "深圳市", "上海市", "广州市"), open(saler, R.id.relative_id1));
		pick(1);
		assertEquals("深圳市", label(saler.findViewById(R.id.select_city_text)));
		assertEquals(Arrays.asList("南山区", "福田区", "宝安区"), open(saler, R.id.relative_id2));
		pick(1);
		assertEquals("福田区", label(saler.findViewById(R.id.select_zero_text)));
	}

	/**
	 * A search for 中国 / 深圳市 / 福田区 lists two dealers. The first row shows its text_qq_address,
	 * address and phone values, and it has no map action because the test does not run under
	 * zh-rCN.
	 */
	@Test
	public void searchListsTheMatchingDealers() throws Exception {
		SalerActivity saler = openDealers();
		open(saler, R.id.relative_id);
		pick(0);
		regionsOf(saler, 1);
		pick(1);
		saler.findViewById(R.id.relative_id3).performClick();
		SalerListActivity list = openList(shadowOf(saler).getNextStartedActivity());
		assertEquals(Arrays.asList("福田仪器城", "车公庙工具超市"), names(list));
		View row = shown(list, "福田仪器城");
		assertEquals("100000104", label(row.findViewById(R.id.text_qq_address)));
		assertEquals("深圳市福田区华强北路 4 号", label(row.findViewById(R.id.text_address)));
		assertEquals("0755-0000-0104", label(row.findViewById(R.id.text_phone)));
		assertNull(row.findViewById(R.id.text_map)); // 不在中国：VIP 也只有电话
	}

	/**
	 * Choosing another country after a city and region resets both labels to their placeholders,
	 * and the region picker again asks for a city. The search then filters by the new country
	 * (index 1) only and finds one dealer.
	 */
	@Test
	public void anotherCountryClearsTheChosenCityAndRegionBeforeTheSearch() throws Exception {
		SalerActivity saler = openDealers();
		open(saler, R.id.relative_id);
		pick(0);
		regionsOf(saler, 1);
		pick(1); // 深圳市 福田区
		open(saler, R.id.relative_id);
		pick(1);
		assertEquals(string(R.string.city), label(saler.findViewById(R.id.select_city_text)));
		assertEquals(string(R.string.region), label(saler.findViewById(R.id.select_zero_text)));
		ShadowToast.reset();
		open(saler, R.id.relative_id2);
		assertEquals(string(R.string.choose_city), ShadowToast.getTextOfLatestToast());
		saler.findViewById(R.id.relative_id3).performClick();
		assertEquals(Arrays.asList("Midtown Measuring Tools"), names(openList(shadowOf(saler).getNextStartedActivity())));
	}

	/**
	 * The list icon opens the list with no filter: 12 dealers on the first page, and scrolling to
	 * the end brings the total to 15, with Berlin Messtechnik last.
	 */
	@Test
	public void listIconOpensAllDealersPagedUpToTheServersCount() throws Exception {
		SalerActivity saler = openDealers();
		saler.findViewById(R.id.list_main).performClick();
		SalerListActivity list = openList(shadowOf(saler).getNextStartedActivity());
		assertEquals(12, names(list).size());
		scrollToEnd(list);
		assertEquals(15, names(list).size());
		assertEquals("Berlin Messtechnik", names(list).get(14));
	}

	/**
	 * Under zh-rCN, a VIP row offers a map action and a non-VIP row does not, even after scrolling
	 * recycles the rows. Tapping the VIP phone starts ACTION_CALL with its number. Tapping its map
	 * finishes the list, and once that result is handed back, the dealer screen shows one marker
	 * at the dealer and centres the map there.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void inChinaAVipDealerOffersACallAndItsPlaceOnTheMap() throws Exception {
		SalerActivity saler = openDealers();
		saler.findViewById(R.id.list_main).performClick();
		Intent all = shadowOf(saler).getNextStartedActivity();
		SalerListActivity list = openList(all);
		assertNotNull(shown(list, "南山测量仪器经销部").findViewById(R.id.text_map));
		scrollToEnd(list); // 两种行在滑动中被复用，天河测量仪器店在第二页
		assertNull(shown(list, "岗顶五金工具").findViewById(R.id.text_map));
		View vip = shown(list, "天河测量仪器店");
		vip.findViewById(R.id.text_phone).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-0000-0401", call.getDataString());

		vip.findViewById(R.id.text_map).performClick();
		assertTrue(list.isFinishing());
		// The list was built as a separate activity, so its result code and intent are delivered
		// to the dealer screen by hand.
		shadowOf(saler).receiveResult(all, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Runs the posted map updates before the overlays are read.
		shadowOf(Looper.getMainLooper()).idle();
		BaiduMap map = saler.mBaiduMap;
		assertEquals(1, map.getOverlays().size());
		assertAt(23.1370, 113.3310, ((Marker) map.getOverlays().get(0)).getPosition());
		assertAt(23.1370, 113.3310, map.getMapStatus().target);
	}

	/**
	 * The first fix at 22.54, 113.93 both sets the location layer and centres the map. A second
	 * fix, one second later at 31.22, 121.54, moves only the location layer, so the centre stays
	 * on the first fix.
	 */
	@Test
	public void mapShowsThePhonesLocationAndCentresOnItOnce() throws Exception {
		LocationManager host = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(host).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(22.54, 113.93));
		BaiduMap map = openDealers().mBaiduMap;
		assertAt(22.54, 113.93, new LatLng(map.getLocationData().latitude, map.getLocationData().longitude));
		assertAt(22.54, 113.93, map.getMapStatus().target);

		shadowOf(host).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.22, 121.54));
		// Runs one second of main-looper time so the new last-known location reaches the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertAt(31.22, 121.54, new LatLng(map.getLocationData().latitude, map.getLocationData().longitude));
		assertAt(22.54, 113.93, map.getMapStatus().target); // 只在第一次定位时居中
	}

	/**
	 * A search with only the country chosen gets 12 dealers on the first page and one more,
	 * 天河测量仪器店 at index 12, after scrolling. This shows that the unchosen city and region stay out
	 * of the later page request as well.
	 */
	@Test
	public void searchByCountryAloneSkipsTheUnchosenFieldsOnEveryPage() throws Exception {
		SalerActivity saler = openDealers();
		open(saler, R.id.relative_id);
		pick(0);
		saler.findViewById(R.id.relative_id3).performClick();
		SalerListActivity list = openList(shadowOf(saler).getNextStartedActivity());
		assertEquals(12, names(list).size());
		scrollToEnd(list);
		assertEquals(13, names(list).size());
		assertEquals("天河测量仪器店", names(list).get(12));
	}

	/**
	 * The city and region pickers show slices of flat lists. The first country's first city gives
	 * 朝阳区 and 海淀区, and its fourth city gives 天河区. The last country's only city, Berlin, gives
	 * Mitte. Choosing the middle country after the last one still gives New York and Manhattan, so
	 * the slice start is recomputed on every pick.
	 */
	@Test
	public void pickersSliceTheFlattenedCityAndRegionLists() throws Exception {
		SalerActivity saler = openDealers();
		open(saler, R.id.relative_id);
		pick(0);
		assertEquals(Arrays.asList("朝阳区", "海淀区"), regionsOf(saler, 0)); // first city of the first country
		assertEquals(Arrays.asList("天河区"), regionsOf(saler, 3)); // its last city
		open(saler, R.id.relative_id);
		pick(2); // the last country: past all the cities and regions before it
		assertEquals(Arrays.asList("Berlin"), open(saler, R.id.relative_id1));
		assertEquals(Arrays.asList("Mitte"), regionsOf(saler, 0));
		open(saler, R.id.relative_id);
		pick(1); // a country in between, picked after another
		assertEquals(Arrays.asList("New York"), open(saler, R.id.relative_id1));
		assertEquals(Arrays.asList("Manhattan"), regionsOf(saler, 0));
	}
}
