/*
 * Robolectric tests that drive the service screen against a local HTTP server, which
 * VendorServerRule starts afresh for each test and the app is pointed at. The tests cover the
 * contact list loaded from the server and what clicking its rows starts, the default contacts kept
 * when the server answers status 0 or there is no network, and the update check (download with a
 * progress dialog and then install, the up-to-date toast, cancel, no network). They also cover the
 * tutorial and feedback screens. The answer helper replaces one server call, counts how often it
 * is asked and can hold its reply back on a latch, so a test can look at the screen before the
 * answer lands. The row and rows helpers read text by building each row's view from the list
 * adapter.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.Bralatro.iMeter.sketch.ProductsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.util.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public final VendorServerRule vendor = new VendorServerRule();

	@Before
	public void mountStorage() {
		// Runs before each test, so any code that checks the external storage state finds it
		// mounted; the update test writes its download under Constant.SDCARD.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void contactsComeFromServerAndOpenWebsiteShopsAndCall() throws Exception {
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		ListView contacts = services.findViewById(R.id.con_list);
		// The first row showing the website address means the server's contact list has replaced
		// the defaults, so the later checks read the server's rows.
		waitFor(() -> "http://www.vendor.example/service".equals(row(contacts, 0, R.id.name_service)));
		assertEquals("400-000-0000", row(contacts, 5, R.id.name_service));
		assertEquals("天猫", row(contacts, 3, R.id.name));

		// Rows 0 to 4 in order: a null entry means clicking that row must start no activity, and
		// any other entry is the address its ACTION_VIEW intent must carry.
		String[] opened = {"http://www.vendor.example/service", null, null, "http://store.vendor.example/iMeter", "http://mall.vendor.example/iMeter"};
		for (int i = 0; i < opened.length; i++) {
			shadowOf(contacts).performItemClick(i);
			Intent started = shadowOf(services).getNextStartedActivity();
			if (opened[i] == null) {
				assertNull(started);
			} else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(Uri.parse(opened[i]), started.getData());
			}
		}
		// The sixth row holds the phone number, and clicking it dials that number as a tel: URI
		// with ACTION_CALL rather than opening a page.
		shadowOf(contacts).performItemClick(5);
		Intent call = shadowOf(services).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:400-000-0000"), call.getData());
	}

	@Test
	public void defaultContactsStayWhenServerAnswersStatusZeroOrWithoutNetwork() throws Exception {
		String[] defaults = context().getResources().getStringArray(R.array.text_array);
		// With a count of 1 the handler's reply is held until countDown below, so the first rows
		// check sees the screen before any answer arrives.
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger asked = answer("getContactMessage.do", "{\"status\":0}", release);
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		ListView contacts = services.findViewById(R.id.con_list);
		// The adapter is kept so the wait below can tell when the activity has set a new one; this
		// shows the reply was handled even though status 0 leaves the default texts.
		Object before = contacts.getAdapter();
		assertArrayEquals(defaults, rows(contacts));
		release.countDown();
		waitFor(() -> contacts.getAdapter() != before);
		// Exactly one request was made for the one activity started online.
		assertEquals(1, asked.get());
		assertArrayEquals(defaults, rows(contacts));

		// With no active network info the device looks offline; the count staying at 1 afterwards
		// shows the offline activity sent no request and still showed the defaults.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ServicesActivity offline = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		assertArrayEquals(defaults, rows((ListView) offline.findViewById(R.id.con_list)));
		assertEquals(1, asked.get());
	}

	@Test
	public void newerVersionIsDownloadedWithProgressThenInstalled() throws Exception {
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		// The first entry of the other list starts the update check.
		shadowOf((ListView) services.findViewById(R.id.other_list)).performItemClick(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(services.getString(R.string.alert_dialog_net_error_message), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the positive button's work show the progress dialog, which
		// then becomes the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(services.getString(R.string.updating), shadowOf(progress).getTitle());

		// A one-element array, because the lambda cannot assign a local variable; it keeps the
		// intent the wait found.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(services).getNextStartedActivity()) != null);
		// The download is saved under the updateApk folder of Constant.SDCARD, named after the
		// version the server offers.
		File apk = new File(Constant.SDCARD + "updateApk", "iMeter-1.1.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The saved bytes must equal the server's body, one line repeated 64 times, so the whole
		// file was written.
		assertEquals(("stand-in APK iMeter-1.1.apk\n").repeat(64), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// The progress maximum equals the file's size, so the dialog's range was taken from the
		// download's length before it finished.
		assertEquals(apk.length(), progress.getMax());
		assertFalse(progress.isShowing());
	}

	@Test
	public void updateCheckSaysLatestStopsOnCancelAndNeedsNetwork() throws Exception {
		// With the installed version code at 2 the server's version is not newer, so the check
		// ends in a toast with the latest version name and shows no dialog.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 2;
		ServicesActivity latest = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		shadowOf((ListView) latest.findViewById(R.id.other_list)).performItemClick(0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(latest.getString(R.string.lastest_version) + "1.0", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// At version code 1 the server's version is newer, so the check asks in a dialog.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 1;
		ServicesActivity later = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		shadowOf((ListView) later.findViewById(R.id.other_list)).performItemClick(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		// The same dialog is still the latest one, so cancelling opened no progress dialog.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		// The sleep and idle give any background work time to post back; no started activity means
		// nothing was downloaded or installed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(later).getNextStartedActivity());

		// A latch of 0 lets the reply go at once; the counter only tells whether the update call
		// was asked at all.
		AtomicInteger asked = answer("getUpdateDym.do", "{\"status\":0}", new CountDownLatch(0));
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((ListView) later.findViewById(R.id.other_list)).performItemClick(0);
		// The no-connection toast is already there right after the click, before any waiting.
		assertEquals(later.getString(R.string.cant_connective_netword), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// No request reached the update call while offline.
		assertEquals(0, asked.get());
	}

	@Test
	public void tutorialOpensOverHomeAndLeavingItReturnsThere() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_service).performClick();
		// The services screen is built from the intent the home entry started, as the app would
		// launch it.
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf((ListView) services.findViewById(R.id.other_list)).performItemClick(1);
		Intent started = shadowOf(services).getNextStartedActivity();
		assertEquals(Tutortial.class.getName(), started.getComponent().getClassName());
		// Opening the tutorial finishes the services screen but not home, so leaving the tutorial
		// returns to home.
		assertTrue(services.isFinishing());
		assertFalse(home.isFinishing());

		Tutortial tutorial = Robolectric.buildActivity(Tutortial.class, started).setup().get();
		tutorial.findViewById(R.id.done).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void feedbackIsSentToServerWhichKeepsIt() throws Exception {
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		shadowOf((ListView) services.findViewById(R.id.other_list)).performItemClick(2);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
		// The nanosecond stamp makes the comment unique, so the file check below cannot match a
		// line left by an earlier run.
		String comment = "测量很准，希望增加英寸 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_comment)).setText(comment);
		feedback.findViewById(R.id.feedback_send).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// The server writes each feedback to target/vendor-feedback.txt, and the comment must
		// appear there as a whole line.
		assertTrue(Files.readAllLines(Paths.get("target", "vendor-feedback.txt"), StandardCharsets.UTF_8).contains(comment));
		// After a successful send the feedback screen stays open.
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_comment)).setText("   ");
		// Text of only spaces counts as empty: the empty-feedback toast is shown at once, with no
		// server to wait for.
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
	}

	// 替换一个服务器调用的回答，返回调用次数
	private AtomicInteger answer(String call, String json, CountDownLatch release) {
		AtomicInteger count = new AtomicInteger();
		// The handler is registered under the path part of Constant.getBackAddress() followed by
		// the call name, such as getContactMessage.do.
		vendor.server.createContext(URI.create(Constant.getBackAddress()).getPath() + call, ex -> {
			// The count goes up before the wait, so a request is counted even while its reply is
			// held back.
			count.incrementAndGet();
			try {
				// The wait result is ignored, so after 10 seconds without a countDown the reply is
				// sent anyway.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			// The length is the count of UTF-8 bytes, not characters, so bodies with non-ASCII
			// text are sent whole.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		return count;
	}

	private static Context context() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static String row(ListView list, int position, int id) {
		// A new row view is built each time with no view to reuse, so the text is what the adapter
		// gives for that position, whether or not the row is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the name_service text of every adapter row in order, which the tests compare against
	 * the default string array.
	 */
	private static String[] rows(ListView list) {
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = row(list, i, R.id.name_service);
		return texts;
	}
}
