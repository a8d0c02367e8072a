/*
 * Tests GalleryAdapter inside a real Gallery with three entries from the local server: a photo
 * that exists, a photo URL the server lacks, and an entry with no photo field. Each image view
 * first shows a placeholder. The downloads run off the main thread and take effect once the main
 * looper runs, which leaves the loaded picture and a failure image. The adapter's size and scale
 * settings on each view are checked last.
 */
package com.Bralatro.iMeter.sketch.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.VendorServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryAdapterTest {
	@Rule
	public final VendorServerRule vendor = new VendorServerRule();

	@Test
	public void photosLoadIntoGalleryItemsWithPlaceholdersForLoadingFailedAndMissing() throws Exception {
		// Photo URLs point at the upload folder on this test's server.
		String upload = vendor.address + "DeviceApp/upload/";
		JSONArray photos = new JSONArray()
				.put(new JSONObject().put("product_photo", upload + "p101-1.png"))
				.put(new JSONObject().put("product_photo", upload + "gone.png"))
				.put(new JSONObject());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Gallery gallery = new Gallery(activity);
		activity.setContentView(gallery);
		// The last two arguments become each item's width and height, 60 by 40, as the layout
		// checks below show.
		gallery.setAdapter(new GalleryAdapter(activity, photos, 60, 40));
		gallery.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 100); // the items' views are made now; downloads answer on the main looper
		// The adapter tags each image view with its photo URL, which is how these views are found.
		ImageView photo = (ImageView) gallery.findViewWithTag(upload + "p101-1.png");
		ImageView failed = (ImageView) gallery.findViewWithTag(upload + "gone.png");
		// The third entry has no photo field and so no tag, so it is found by position.
		ImageView missing = (ImageView) gallery.getChildAt(2);
		// Drawables are compared by constant state, since loading the same resource again gives a
		// new drawable that shares it.
		assertSame(state(activity, R.drawable.photo_load), photo.getDrawable().getConstantState());
		assertSame(state(activity, R.drawable.photo_load), failed.getDrawable().getConstantState());
		assertSame(state(activity, R.drawable.icon_empty), missing.getDrawable().getConstantState());

		long deadline = System.currentTimeMillis() + 20000;
		// Loop until both downloaded views leave the loading image, giving up after 20 seconds;
		// each idle runs whatever the download threads posted back.
		while (photo.getDrawable().getConstantState() == state(activity, R.drawable.photo_load)
				|| failed.getDrawable().getConstantState() == state(activity, R.drawable.photo_load)) {
			assertTrue("pictures still loading", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The bitmap keeps the server image's width of 320; the 60 by 40 fit is done by the layout
		// parameters and FIT_XY.
		assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		assertSame(state(activity, R.drawable.photo_empty), failed.getDrawable().getConstantState());

		Gallery.LayoutParams size = (Gallery.LayoutParams) photo.getLayoutParams();
		assertEquals(60, size.width);
		assertEquals(40, size.height);
		assertEquals(ImageView.ScaleType.FIT_XY, photo.getScaleType());
		// An entry without a photo gets a background as well as the empty image.
		assertNotNull(missing.getBackground());
	}

	private static Drawable.ConstantState state(Activity activity, int id) {
		return activity.getDrawable(id).getConstantState();
	}
}
