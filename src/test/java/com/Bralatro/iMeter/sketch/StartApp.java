/*
 * Starts the app from MainActivity inside Robolectric, runs one second of main looper time, and
 * prints the class of each activity that was started. It then builds the most recently started
 * activity from its own intent and draws its window into target/start.png. This gives a look at
 * the first screen without a device.
 */
package com.Bralatro.iMeter.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;

/** The start, with Robolectric as the host: `mvn -q test -Dtest=StartApp` (not part of the test run). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// A second of looper time lets posted and delayed work from the first screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent top = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(); // the last one started
		ArrayDeque<String> started = new ArrayDeque<>();
		// Each call takes out one started intent; pushing onto the deque reverses the order they
		// come out in before printing.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			started.push(intent.getComponent().getClassName());
		started.forEach(name -> System.out.println("started: " + name));
		// The class named in the intent is loaded and built with that intent, so it gets the same
		// extras it was started with.
		Activity activity = Robolectric.buildActivity(Class.forName(top.getComponent().getClassName()).asSubclass(Activity.class), top).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; native graphics mode makes drawing
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("on top: " + activity.getClass().getName() + ", screen saved to target/start.png");
	}
}
