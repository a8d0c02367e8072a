/*
 * Robolectric tests check that the CrashHandler set up by UILApplication.onCreate handles uncaught
 * exceptions. For each one it must write a single report file under Constant.SDCARD and pass the
 * exception on to the handler that was the default before it. A chain of handlers that leads back
 * to it must stop there. Setup saves the JVM default handler and the singleton's private
 * mDefaultHandler, puts a recording handler in place, then runs onCreate twice. Teardown restores
 * both values, because the singleton lives on between tests. reportOf runs a crash and expects
 * exactly one new file, which it reads and then deletes.
 */
package com.brarevel.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.LinearLayout;

import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.UILApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/**
	 * Lets reportOf take lambdas that throw checked exceptions, such as the InterruptedException
	 * of Thread.join.
	 */
	interface Crash {
		void run() throws Exception;
	}

	/**
	 * Exceptions that reach the recording handler, in the order they arrive. The last assertion of
	 * the first test checks both their order and their count.
	 */
	private final List<Throwable> handedOn = new ArrayList<>();
	private Thread.UncaughtExceptionHandler before;
	private Object chained;

	private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

	// The app (started by Robolectric) starts again over a recording "previous handler", twice, as each
	// test starts it anew: the second start must not chain the handler to itself. @After restores both.
	@Before
	public void startAppOverRecordingHandler() throws Exception {
		before = Thread.getDefaultUncaughtExceptionHandler();
		// Read before onCreate runs, so the value restored later is the singleton's own earlier
		// handler and not the recording lambda.
		chained = previous().get(CrashHandler.getInstance());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		app.onCreate();
		app.onCreate();
	}

	@After
	public void restoreHandlers() throws Exception {
		previous().set(CrashHandler.getInstance(), chained);
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void uncaughtExceptionsOnMainAndOtherThreadsLeaveOneReportEachAndGoOnToThePreviousHandler() throws Exception {
		ActivityController<CrashHandlerActivity> screen = Robolectric.buildActivity(CrashHandlerActivity.class);
		NullPointerException thrown = null;
		try {
			// setup is expected to throw a NullPointerException from the activity's onCreate after
			// it has set a LinearLayout as the content view. The report must later name that
			// method.
			screen.setup();
		} catch (NullPointerException e) {
			thrown = e;
		}
		assertNotNull(thrown);
		assertTrue(shadowOf(screen.get()).getContentView() instanceof LinearLayout);
		// what Android does with an exception that leaves the main looper
		NullPointerException onMain = thrown;
		// The default handler is called directly on the test thread, so the report file exists by
		// the time reportOf lists the directory.
		String report = reportOf(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), onMain));
		// (?s) lets .* run across the remaining lines, so only the first line is held to the time
		// format.
		assertTrue(report, report.matches("(?s)time=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
		assertTrue(report, report.contains("versionName=1.0\nversionCode=1\n"));
		assertTrue(report, report.contains("model=" + Build.MODEL + "\n"));
		assertTrue(report, report.contains("java.lang.NullPointerException\n\tat " + CrashHandlerActivity.class.getName() + ".onCreate"));

		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed");
		}, "worker");
		// join waits until the JVM has passed the worker's exception to the default handler and
		// the report has been written.
		report = reportOf(() -> {
			worker.start();
			worker.join();
		});
		assertTrue(report, report.contains("thread=worker\njava.lang.IllegalStateException: worker failed\n"));
		// Each exception arrives exactly once, the main-thread one first. This shows the second
		// onCreate did not chain the handler to itself.
		assertEquals(Arrays.asList(onMain.getClass(), IllegalStateException.class), handedOn.stream().map(Object::getClass).toList());
	}

	@Test
	public void aHandlerChainThatComesBackToTheCrashHandlerEndsThere() throws Exception {
		// as when each test sandbox's app installs its own CrashHandler over the previous one's
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			handedOn.add(e);
			CrashHandler.getInstance().uncaughtException(thread, e);
		});
		app.onCreate();
		reportOf(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException()));
		// A single entry means CrashHandler stopped on being entered a second time instead of
		// going round the cycle again.
		assertEquals(1, handedOn.size());
	}

	private String reportOf(Crash crash) throws Exception {
		File dir = new File(Constant.SDCARD);
		// Names already present before the crash. dir.listFiles is used below without a check, so
		// the crash is expected to have created the directory.
		List<String> old = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<>();
		crash.run();
		List<File> added = new ArrayList<>();
		for (File f : dir.listFiles())
			if (!old.contains(f.getName()))
				added.add(f);
		// No new file means no report was written, and two mean it was written twice.
		assertEquals(1, added.size());
		String report = new String(Files.readAllBytes(added.get(0).toPath()), StandardCharsets.UTF_8);
		// Deleted so that a later reportOf call in the same test finds only its own file.
		added.get(0).delete();
		return report;
	}

	private static Field previous() throws Exception {
		Field field = CrashHandler.class.getDeclaredField("mDefaultHandler");
		field.setAccessible(true);
		return field;
	}
}
