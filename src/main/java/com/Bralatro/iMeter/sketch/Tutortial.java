/*
 * Shows a swipeable tutorial of bundled images with a row of dot indicators, and ends with result
 * code 1 from the done label or from a leftward swipe on the last page. onCreate builds the dots
 * and the page views in two arrays indexed by page. The adapter hands those same views to the
 * ViewPager, and the page-change listener keeps currentIndex and the dots in step. onTouch reads
 * currentIndex to decide whether a drag should close the screen, so it depends on that listener
 * running on every page change.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.util.DealImage;

public class Tutortial extends Activity implements View.OnTouchListener {
	/**
	 * X position of the last ACTION_DOWN on the pager; move events measure the drag distance
	 * against it.
	 */
	private int lastX = 0;
	/**
	 * Page last reported as selected; it starts at 0, matching the first dot drawn as current.
	 */
	private int currentIndex = 0;
	private int[] imageArray;
	private ViewPager viewPager;
	private ViewGroup main, group;
	private ImageView imageView[], imageViewTip[], imageViewCurr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout is inflated by hand so its views can be set up before setContentView, and so
		// onStart can find the labels through main.
		main = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tutortial_list, null);
		LinearLayout line_layout = (LinearLayout) main
				.findViewById(R.id.line_view);
		line_layout.setVisibility(View.VISIBLE);

		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		viewPager.setOnTouchListener(this);

		// The length of this array sets the number of pages, dots and page views.
		imageArray = new int[]{R.drawable.tutorial1,
				R.drawable.tutorial2, R.drawable.tutorial3,
				R.drawable.tutorial4, R.drawable.tutorial5,};

		imageViewTip = new ImageView[imageArray.length];
		imageView = new ImageView[imageArray.length];

		for (int i = 0; i < imageArray.length; i++) {
			imageViewCurr = new ImageView(this);
			// Each dot is 12 by 12 raw pixels, with a 10 pixel gap on its right.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					12, 12);
			layoutParams.setMargins(0, 0, 10, 0);
			imageViewCurr.setLayoutParams(layoutParams);
			imageViewTip[i] = imageViewCurr;

			if (i == 0) {
				imageViewTip[i].setBackgroundResource(R.drawable.page_now);
			} else {
				imageViewTip[i].setBackgroundResource(R.drawable.page);
			}

			group.addView(imageViewTip[i]);
		}

		// Every page bitmap is decoded here, before the adapter is attached, so the adapter only
		// hands out ready views.
		for (int i = 0; i < imageArray.length; i++) {
			imageViewCurr = new ImageView(this);
			imageView[i] = imageViewCurr;
			imageViewCurr
					.setImageBitmap(DealImage.readBitMaps(this, imageArray[i]));
		}

		setContentView(main);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onStart() {
		super.onStart();

		TextView done = (TextView) main.findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The caller gets result code 1 here, the same code the last-page swipe returns.
				setResult(1);
				finish();
				finish();
			}
		});

		TextView youku_m = (TextView) main.findViewById(R.id.youku);
		youku_m.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Uri myUri = Uri.parse("http://www.laser-meter.example/");
				Intent visitIntent = new Intent(Intent.ACTION_VIEW, myUri);
				startActivity(visitIntent);
			}
		});
	}

	/**
	 * Only observes touches; returning false lets the ViewPager still get every event and turn
	 * pages normally.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();

			// a swipe to the left on the last page closes the tutorial
			if (lastX - x > 100.0F) {
				// With five images the last index is 4; a drag from x = 400 to x = 280 moves 120
				// pixels, which is over the limit of 100, and it closes the screen only on that
				// page.
				if (currentIndex == imageArray.length - 1) {
					setResult(1);
					finish();
				}
			}
			break;
		}
		return false;
	}

	class GuidePageAdapter extends PagerAdapter {
		public int getCount() {
			return imageArray.length;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView(imageView[position % imageView.length]);
		}

		/**
		 * The view itself serves as the page key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(imageView[position % imageView.length], 0);
			return imageView[position % imageView.length];
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		public void finishUpdate(View arg0) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Updating currentIndex here is what lets onTouch know when the last page is showing.
		 */
		public void onPageSelected(int index) {
			setImageBackground(index % imageView.length);
		}

		private void setImageBackground(int selectItems) {
			currentIndex = selectItems;

			for (int i = 0; i < imageViewTip.length; i++) {
				if (i == selectItems) {
					imageViewTip[i].setBackgroundResource(R.drawable.page_now);
				} else {
					imageViewTip[i].setBackgroundResource(R.drawable.page);
				}
			}
		}
	}
}
