/*
 * Checks the app's start: the first screen finishes after a second and starts the tutorial and
 * home. The tutorial's done button closes it, and each home entry opens its own section.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashLeadsToTutorialOverHomeWhoseEntriesOpenTheSections() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second of looper time lets the first screen's delayed work start the next screens and
		// finish it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.isFinishing());
		// The next started intents come out as the tutorial first, then home.
		assertEquals(Tutortial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Tutortial tutorial = Robolectric.buildActivity(Tutortial.class).setup().get();
		tutorial.findViewById(R.id.done).performClick();
		assertTrue(tutorial.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The two arrays go together: clicking entry i must start the class at the same index.
		int[] entries = {R.id.home_measure, R.id.home_history, R.id.home_product, R.id.home_saler, R.id.home_service};
		Class<?>[] opened = {MeasureActivity.class, MeasureAllActivity.class, ProductActivity.class, SalerActivity.class, ServicesActivity.class};
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(opened[i].getName(), started.getComponent().getClassName());
		}
	}
}
