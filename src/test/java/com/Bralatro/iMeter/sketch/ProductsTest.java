/*
 * Tests the product screens against a local HTTP server started by VendorServerRule, whose address
 * is given to the app through the imeter.server system property. Tests switch that property to a
 * failing path or a closed port to force load errors, then back to the server to check recovery.
 * settle lets the app's AsyncTask loads finish on the serial executor and delivers their results
 * on the main looper. waitFor and served poll until the image loaders have put the served picture
 * into a view. Screens are checked through list counts and items, started intents and the
 * visibility of the load and reload views.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.bean.ProductDymInfo;
import com.Bralatro.iMeter.sketch.bean.ProductPopularDymInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Products against the vendor server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsTest {
	/**
	 * Starts the server for each test and provides vendor.address, ending in a slash, which the
	 * tests put into imeter.server.
	 */
	@Rule
	public final VendorServerRule vendor = new VendorServerRule();

	/** Lets the app's AsyncTasks (run one after another) finish and delivers their results. */
	public static void settle() throws InterruptedException {
		// The first idle lets clicks and layouts queue their tasks before the marker below is
		// queued behind them.
		shadowOf(Looper.getMainLooper()).idle(); // layouts and clicks may start tasks
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so once this marker counts down, every task
		// queued earlier has finished its background work.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The second idle delivers those tasks' results, e.g. onPostExecute, on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for pictures, which the image loaders fetch on their own threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 20 s, idling the main looper each time so results posted by
		// the loader threads reach the views.
		for (long deadline = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The served 320x240 picture, not the 32x32 placeholder. */
	static BooleanSupplier served(View parent, int imageId) {
		return () -> {
			Drawable d = ((ImageView) parent.findViewById(imageId)).getDrawable();
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			// Only a bitmap wider than it is high passes: 320 > 240 is served, while 32 > 32 fails
			// for the placeholder.
			return b != null && b.getWidth() > b.getHeight();
		};
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tutorial_center)).getText().toString();
	}

	@Test
	public void productScreenOpensItsThreeEntriesOrToastsWithoutNetwork() {
		ProductActivity products = Robolectric.buildActivity(ProductActivity.class).setup().get();
		int[] entries = {R.id.product_jieshao, R.id.new_product, R.id.saler_product};
		Class<?>[] opened = {ProIntro.class, ProductNewDetailActivity.class, ProductPopular.class};
		for (int i = 0; i < entries.length; i++) {
			products.findViewById(entries[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
		}
		// With no active network, each entry must start nothing and toast check_network_connection
		// instead.
		shadowOf(products.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		for (int entry : entries) {
			ShadowToast.reset();
			products.findViewById(entry).performClick();
			assertNull(shadowOf(products).getNextStartedActivity());
			assertEquals(products.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void introductionPagesToTheTotalWithIconsAndOpensAProductWithItsPhotos() throws Exception {
		ProIntro intro = Robolectric.buildActivity(ProIntro.class).setup().get();
		ListView list = intro.findViewById(R.id.product_jieshao_grid);
		settle();
		assertEquals(intro.getString(R.string.product_jieshao), title(intro));
		assertEquals(12 + 1, list.getCount()); // first page and the loading footer
		// Pointing the server at the down/ path makes the next page request fail while the first
		// page is already shown.
		System.setProperty("imeter.server", vendor.address + "down/"); // the next page fails
		// Selecting position 12, the footer, scrolls to the end and triggers loading the next
		// page.
		list.setSelection(12); // scroll to the end
		settle();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.reload).getVisibility());
		System.setProperty("imeter.server", vendor.address);
		intro.findViewById(R.id.btn_reload).performClick(); // asks that page again
		settle();
		// 14 items and a hidden load footer mean the second page brought the last two and no more
		// pages are expected.
		assertEquals(14, list.getCount());
		assertEquals(View.GONE, intro.findViewById(R.id.load).getVisibility());
		for (int i = 0; i < 14; i++)
			assertEquals(String.valueOf(201 + i), ((ProductDymInfo) list.getItemAtPosition(i)).product_id);
		waitFor(served(list.getChildAt(0), R.id.icon));

		// Position 1 is product 202, whose page title is "2" and whose pager holds three photos.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(intro).getNextStartedActivity();
		assertEquals(ProNewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("202", started.getStringExtra("pro_id"));
		ProNewActivity page = Robolectric.buildActivity(ProNewActivity.class, started).setup().get();
		settle();
		assertEquals("2", title(page));
		ViewPager pager = page.findViewById(R.id.product_guidePages);
		assertEquals(3, pager.getAdapter().getCount());
		waitFor(served(pager.getChildAt(0), R.id.image));
	}

	@Test
	public void newProductsListTypeOneAndOpenTheProductPage() throws Exception {
		ProductNewDetailActivity news = Robolectric.buildActivity(ProductNewDetailActivity.class).setup().get();
		ListView list = news.findViewById(R.id.product_jieshao_grid);
		settle();
		assertEquals(news.getString(R.string.product_new), title(news));
		// Three items with no footer: the new-product list is loaded in one go.
		assertEquals(3, list.getCount()); // all of them, no footer
		assertEquals("103", ((ProductDymInfo) list.getItemAtPosition(2)).product_id);
		waitFor(served(list.getChildAt(0), R.id.icon));

		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(news).getNextStartedActivity();
		assertEquals(ProNewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("101", started.getStringExtra("pro_id"));
		assertEquals("1", started.getStringExtra("product_type"));
	}

	@Test
	public void promotionsShowPicturesAndOpenTheirPhotosOrNoPicture() throws Exception {
		ProductPopular popular = Robolectric.buildActivity(ProductPopular.class).setup().get();
		ListView list = popular.findViewById(R.id.product_tuiguang_list);
		settle();
		assertEquals(3, list.getCount());
		assertEquals("303", ((ProductPopularDymInfo) list.getItemAtPosition(2)).popular_buss);
		waitFor(served(list.getChildAt(0), R.id.icon));

		shadowOf(list).performItemClick(0);
		// Promotions are opened for a result, so the list can react when the detail closes.
		Intent started = shadowOf(popular).getNextStartedActivityForResult().intent;
		assertEquals(PopularDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("301", started.getStringExtra("bussId"));
		PopularDetailActivity detail = Robolectric.buildActivity(PopularDetailActivity.class, started).setup().get();
		settle();
		ViewPager pager = detail.findViewById(R.id.product_guidePages);
		assertEquals(2, pager.getAdapter().getCount());
		waitFor(served(pager.getChildAt(0), R.id.image));
		assertFalse(detail.findViewById(R.id.previous).isEnabled()); // nothing before the first
		// next finishes the detail with a result; feeding that result back makes the list open the
		// following promotion, 302.
		detail.findViewById(R.id.next).performClick(); // the detail closes and the list opens the next one
		shadowOf(popular).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		started = shadowOf(popular).getNextStartedActivityForResult().intent;
		assertEquals("302", started.getStringExtra("bussId"));
		detail = Robolectric.buildActivity(PopularDetailActivity.class, started).setup().get();
		// previous from 302 leads the list to open 301 again.
		detail.findViewById(R.id.previous).performClick();
		shadowOf(popular).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("301", shadowOf(popular).getNextStartedActivityForResult().intent.getStringExtra("bussId"));

		shadowOf(list).performItemClick(2);
		// Position 2 is the last promotion, which has no photos, so next is disabled and
		// no_picture is shown.
		detail = Robolectric.buildActivity(PopularDetailActivity.class, shadowOf(popular).getNextStartedActivity()).setup().get();
		settle();
		assertFalse(detail.findViewById(R.id.next).isEnabled()); // nothing after the last
		TextView message = detail.findViewById(R.id.product_photo_msg);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(detail.getString(R.string.no_picture), message.getText().toString());
	}

	@Test
	public void offlineOrUnreachableServerShowsTheReloadButtonWhichFillsTheListOnceTheServerAnswers() throws Exception {
		int dead;
		// Opens a socket on a free port and closes it, so the port is free and requests to it
		// fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			dead = socket.getLocalPort();
		}
		Class<?>[] screens = {ProIntro.class, ProductPopular.class};
		int[] lists = {R.id.product_jieshao_grid, R.id.product_tuiguang_list};
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		for (int i = 0; i < screens.length; i++) {
			System.setProperty("imeter.server", "http://127.0.0.1:" + dead + "/");
			// Opened without a network, each screen shows reload straight away.
			shadowOf(network).setActiveNetworkInfo(null); // opened offline
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.reload).getVisibility());
			shadowOf(network).setActiveNetworkInfo(online);
			screen.findViewById(R.id.btn_reload).performClick(); // online again, the server still down
			// Advances the main looper clock by two seconds so delayed work started by the reload
			// can run before settling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			settle();
			// With the server unreachable the load view is hidden and reload is shown again.
			assertEquals(View.GONE, screen.findViewById(R.id.load).getVisibility());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.reload).getVisibility());

			System.setProperty("imeter.server", vendor.address);
			screen.findViewById(R.id.btn_reload).performClick();
			settle();
			ListView list = screen.findViewById(lists[i]);
			assertEquals(View.GONE, screen.findViewById(R.id.reload).getVisibility());
			assertEquals(View.VISIBLE, list.getVisibility());
			// At least three, since the introduction list may add a loading footer to its items.
			assertTrue(list.getCount() >= 3);
		}
	}
}
