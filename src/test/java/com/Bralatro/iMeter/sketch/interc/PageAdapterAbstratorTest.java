package com.Bralatro.iMeter.sketch.interc;

import static com.Bralatro.iMeter.sketch.ProductsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.Bralatro.iMeter.sketch.ProIntro;
import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.VendorServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging rules, through ProIntro's adapter and its real ProductDataLoadHandle (14 products, pages of 12). */
@RunWith(RobolectricTestRunner.class)
public class PageAdapterAbstratorTest {
	@Rule
	public final VendorServerRule vendor = new VendorServerRule();

	@Test
	public void nextPageIsAskedOnlyAtTheEndOnceAtATimeAndNeverPastTheTotal() throws Exception {
		ListView list = Robolectric.buildActivity(ProIntro.class).setup().get().findViewById(R.id.product_jieshao_grid);
		settle();
		// The adapter is registered as the list's scroll listener.
		PageAdapterAbstrator<?> adapter = (PageAdapterAbstrator<?>) shadowOf(list).getOnScrollListener();
		assertEquals(12, adapter.getCount());
		assertEquals(1, shadowOf(list).getFooterViews().size()); // loading

		// first + visible = 2, which is short of the 13 total, so no page is asked for.
		adapter.onScroll(list, 0, 2, 13); // rows 0-1 of 12 + footer shown
		settle();
		assertEquals(12, adapter.getCount());

		// 11 + 2 reaches the total of 13, so the next page is asked; the second call while loading
		// adds nothing.
		adapter.onScroll(list, 11, 2, 13); // at the end, twice before the answer
		adapter.onScroll(list, 11, 2, 13);
		settle();
		assertEquals(14, adapter.getCount()); // the last two, once
		// The footer goes once all 14 are loaded.
		assertEquals(0, shadowOf(list).getFooterViews().size());

		// 12 + 2 = 14 is the end of everything, so nothing more is asked.
		adapter.onScroll(list, 12, 2, 14); // at the end of all
		settle();
		assertEquals(14, adapter.getCount());
	}
}
