/*
 * Shows every saved sketch as a horizontal strip of thumbnails, filled from a CursorLoader over
 * the sketch content provider. For each cursor row, onLoadFinished adds a progress spinner and a
 * transparent overlay that takes taps, then starts an InflateTask that renders the thumbnail off
 * the UI thread and inserts it. Each item is keyed by a 1-based position, used both as its view id
 * and as the prefix of string tags such as "3img", "3progress" and "3overlay". Each item is placed
 * RIGHT_OF the id of the item before it, so deleteItem must renumber every later item to keep that
 * chain. A final add tile starts a new sketch, and the other actions go through a popup menu that
 * delegates to the hosting MeasureActivity.
 */
package com.Bralatro.iMeter.sketch;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Bralatro.iMeter.sketch.bean.SketchInfo;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

public class GridOverview extends DialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DialogInterface.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Renders one sketch thumbnail in the background and places it at its current slot in the
	 * strip.
	 */
	class InflateTask extends AsyncTask<Object, Object, View> {
		private RelativeLayout.LayoutParams params;
		private SketchInfo sketch;
		private int position;

		public InflateTask(RelativeLayout.LayoutParams params,
				SketchInfo sketch, int position) {
			super();
			this.params = params;
			this.sketch = sketch;
			this.position = position;
		}

		/**
		 * Draws the sketch (background picture if it has a path, then its name and lines) into a
		 * bitmap and wraps it in a white ImageView sized by params; returns null if the activity
		 * is gone or any step throws.
		 */
		@Override
		protected View doInBackground(Object... arg0) {
			try {
				GridViewLight grid = new GridViewLight(getActivity(), dbOpenHelp);
				grid.preInit(sketch, params.width, params.height);
				if (sketch.getBmpUrl() != null) {
					grid.setPicture2(sketch.getBmpUrl());
				}

				if (getActivity() == null) {
					return null;
				} else {
					ImageView iv = new ImageView(getActivity()
							.getApplicationContext());
					iv.setLayoutParams(params);
					iv.setFocusable(false);
					iv.setTag(position + "img");
					iv.setId(position);
					iv.setBackgroundColor(Color.WHITE);
					iv.setImageBitmap(grid.init());
					grid.recycle();
					return iv;
				}
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * The slot is recomputed from the list rather than the constructor value: if the sketch
		 * was at 3 and item 1 was deleted meanwhile, indexOf gives 1, so position becomes 2; a
		 * deleted sketch gives -1 + 1 = 0 and is skipped.
		 */
		@Override
		public void onPostExecute(View v) {
			// get the view and show it at the sketch's place now (items before it may have been deleted)
			position = sketchs.indexOf(sketch) + 1;
			// A null v means rendering failed, so the spinner stays visible.
			if (v != null && view != null && position > 0) {
				v.setId(position);
				v.setTag(position + "img");
				// The id also serves as the child index passed to addView; the on-screen place
				// comes from the RIGHT_OF rule in params.
				view.addView(v, v.getId());
				// hide the progress
				if (view.findViewWithTag(v.getId() + "progress") != null) {
					view.findViewWithTag(v.getId() + "progress").setVisibility(
							View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Rows from the last load in cursor order; index i belongs to the item whose views use
	 * position i + 1.
	 */
	private ArrayList<SketchInfo> sketchs;
	private RelativeLayout view;
	/**
	 * Dialog size given by the creator; each thumbnail tile is a third of it in each direction.
	 */
	private int mHeight;
	private int mWidth;
	private DBOpenHelper dbOpenHelp;
	private SketchInfo selectedSketch;

	/**
	 * One past the last sketch position, which is the add tile's position: with 4 sketches it is
	 * 5, and deleteItem shifts items up to it.
	 */
	private int viewCount;

	private HorizontalScrollView horizontalScrollView;

	/**
	 * selectedSketch is the sketch currently shown; its id picks the tile to scroll to and lets
	 * showSketch skip reopening it.
	 */
	public GridOverview(int height, int width, SketchInfo selectedSketch,
			DBOpenHelper dbOpenHelp) {
		mHeight = height;
		mWidth = width;
		this.selectedSketch = selectedSketch;
		this.dbOpenHelp = dbOpenHelp;
		setStyle(STYLE_NO_TITLE, 0);
	}

	// the system recreates the dialog with this one (rotation, process restore), then onCreate restores its state
	public GridOverview() {
	}

	/**
	 * Only the sketch id is restored, into a fresh SketchInfo, because getSketchId is the only
	 * thing this class reads from selectedSketch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mHeight = savedInstanceState.getInt("height");
			mWidth = savedInstanceState.getInt("width");
			selectedSketch = new SketchInfo();
			selectedSketch.setSketchId(savedInstanceState.getString("sketchId"));
		}
	}

	/**
	 * Keys must match those read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("height", mHeight);
		outState.putInt("width", mWidth);
		outState.putString("sketchId", selectedSketch.getSketchId());
	}

	/**
	 * The tapped view's id is the item position; its three views are removed, the activity deletes
	 * index position - 1, and the item leaves sketchs before later items are renumbered.
	 */
	protected void deleteItem(View view) {

		final int position = view.getId();
		SketchInfo sketchInfo = sketchs.get(position - 1);

		if (this.view.findViewWithTag(position + "img") != null) {
			this.view.removeView(this.view.findViewWithTag(position + "img"));
		}

		if (this.view.findViewWithTag(position + "progress") != null) {
			this.view.removeView(this.view.findViewWithTag(position
					+ "progress"));
		}

		if (this.view.findViewWithTag(position + "overlay") != null) {
			this.view.removeView(this.view.findViewWithTag(position
					+ "overlay"));
		}

		int base = position;
		int add = position + 1;
		((MeasureActivity) getActivity()).deleteSketch(position - 1);
		// Both the activity's list and sketchs are 0-based, hence position - 1.
		sketchs.remove(position - 1);

		if (sketchs.size() == 0) {
			dismiss();
		} else {
			// shift every following item one place to the left
			for (int i = add; i <= viewCount; i++) {
				// Item i moves to i - 1 and is anchored to the id before that; deleting item 2 of
				// 4 (viewCount 5) turns 3 into 2 beside 1, 4 into 3 beside 2, and the add tile 5
				// into 4 beside 3.
				base = i - 1;
				add = i - 1;

				if (this.view.findViewWithTag(i + "overlay") != null) {
					// get layout and modify (the picture, still loading or not, shares it)
					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) this.view
							.findViewWithTag(i + "overlay").getLayoutParams());
					params.addRule(RelativeLayout.RIGHT_OF, base - 1);

					if (this.view.findViewWithTag(i + "img") != null) {
						this.view.findViewWithTag(i + "img").setLayoutParams(
								params);
						this.view.findViewWithTag(i + "img").setId(base);
						this.view.findViewWithTag(i + "img").setTag(
								base + "img");
					}

					if (this.view.findViewWithTag(i + "progress") != null) {
						// The spinner takes the tile's params here, so it now fills the tile
						// rather than keeping its small centered size.
						this.view.findViewWithTag(i + "progress")
								.setLayoutParams(params);
						this.view.findViewWithTag(i + "progress").setId(base);
						this.view.findViewWithTag(i + "progress").setTag(
								base + "progress");
					}

					if (this.view.findViewWithTag(i + "overlay") != null) {
						this.view.findViewWithTag(i + "overlay")
								.setLayoutParams(params);
						this.view.findViewWithTag(i + "overlay").setId(base);
						this.view.findViewWithTag(i + "overlay").setTag(
								base + "overlay");
					}
				}

				if (this.view.findViewWithTag(i + "add") != null) {
					// get layout and modify
					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) this.view
							.findViewWithTag(i + "add").getLayoutParams());
					// The add overlay shares this LayoutParams object with the add image, so the
					// new anchor applies to it too, although its id and tag stay unchanged.
					params.addRule(RelativeLayout.RIGHT_OF, base - 1);
					this.view.findViewWithTag(i + "add").setLayoutParams(params);
					this.view.findViewWithTag(i + "add").setId(add);
					this.view.findViewWithTag(i + "add").setTag(add + "add");
				}
			}
		}
	}

	/**
	 * With changeBackground the activity uses the picked sketch as its background; otherwise it
	 * opens the sketch unless it is already the current one. The dialog closes in every case.
	 */
	private void showSketch(View view, boolean changeBackground) {
		String curSketchID = selectedSketch.getSketchId();
		final int position = view.getId();
		String sketchID = sketchs.get(position - 1).getSketchId();

		if (changeBackground) {
			((MeasureActivity) getActivity()).changeBackground(sketchID);
			dismiss();
		} else {
			if (curSketchID.equals(sketchID)) {
				dismiss();
			} else {
				((MeasureActivity) getActivity()).showSketch(sketchID);
				dismiss();
			}

		}

	}

	/**
	 * Asks for a new name, prefilled with the current one; on OK the thumbnail is removed and
	 * redrawn with the new name.
	 */
	private void editItem(View view) {
		final int position = view.getId();
		final SketchInfo sketchInfo = sketchs.get(position - 1);
		final String sketchName = sketchInfo.getSketchName();

		final EditText nameField = new EditText(getActivity()
				.getApplicationContext());
		nameField.setText(sketchName);
		// Places the cursor after the existing text.
		nameField.setSelection(nameField.getText().toString().length());

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.chanege_sketch_name).setView(nameField)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newSketchName = nameField.getText().toString();
						// Read at click time, since a delete made while the prompt was open may
						// have renumbered this view.
						int position = view.getId();

						// remove image first
						if (GridOverview.this.view.findViewWithTag(position
								+ "img") != null) {
							GridOverview.this.view.removeView(GridOverview.this.view
									.findViewWithTag(position + "img"));
						}

						// show progress bar
						GridOverview.this.view.findViewWithTag(
								position + "progress").setVisibility(
								View.VISIBLE);
						// change the name
						sketchInfo.setSketchName(newSketchName);
						((MeasureActivity) getActivity()).changeName(
								position - 1, newSketchName);

						// Same tile size, gap and anchor as onLoadFinished uses, so the redrawn
						// image lands in the same slot.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth / 3,
								mHeight / 3);
						params.setMargins(0, 0, 10, 0);
						params.addRule(RelativeLayout.RIGHT_OF, position - 1);

						// do the task again to create the picture
						new InflateTask(params, sketchInfo, position).execute();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
	}

	/**
	 * Serves both long presses and plain taps on sketch overlays; returning true consumes the long
	 * press.
	 */
	@Override
	public boolean onLongClick(final View view) {

		PopupMenu popup = new PopupMenu(getActivity(), view);
		popup.inflate(R.menu.overview_popup);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.itemShow:
					showSketch(view, false);
					break;
				case R.id.itemDelete:
					deleteItem(view);
					break;
				case R.id.itemChangeName:
					editItem(view);
					break;
				case R.id.itemChangeBack:
					showSketch(view, true);
					break;
				}

				return true;
			}
		});

		popup.show();

		return true;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}

	/**
	 * The add overlay's tag is "<n>addOverlay", which contains "add", so tapping it creates a
	 * sketch; sketch overlays ("<n>overlay") open the same menu as a long press.
	 */
	@Override
	public void onClick(View view) {

		if (view.getTag().toString().contains("add")) {
			((MeasureActivity) getActivity()).createNewSketch();
			dismiss();
		} else {
			onLongClick(view);
		}
	}

	/**
	 * Queries every row and column of the sketch table; the loader id and arguments are not used.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Uri uri = Uri
				.parse("content://com.Bralatro.iMeter.sketch/sketchInfoTable");
		CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, null,
				null, null, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		sketchs = new ArrayList<SketchInfo>();
		int num = cursor.getCount();
		System.out.println("count=====" + num);

		int position = 1;
		RelativeLayout.LayoutParams params = null;
		while (cursor.moveToNext()) {
			final SketchInfo sketchInfo = new SketchInfo();
			sketchInfo.setSketchId(cursor.getString(1));
			sketchInfo.setSketchName(cursor.getString(2));
			sketchInfo.setBmpUrl(cursor.getString(3));
			// Columns are read by index 1 to 4; parseBoolean makes anything other than "true" (any
			// case) false.
			sketchInfo.setChosen(Boolean.parseBoolean(cursor.getString(4)));
			sketchs.add(sketchInfo);
			Trace.i("sketchs size===" + sketchs.size());
			// create the LayoutParams Object
			params = new RelativeLayout.LayoutParams(70, 70);
			if (position > 1) {
				params.addRule(RelativeLayout.RIGHT_OF, position - 1);
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Centers the 70 px spinner within its tile: half the tile width minus 35, plus 5;
			// with mWidth 900 that is 150 - 35 + 5 = 120.
			params.setMargins((mWidth / 3 / 2) - 35 + 5, 0, 0, 0);

			// create the ProgressBar
			ProgressBar pbar = new ProgressBar(getActivity()
					.getApplicationContext());
			pbar.setLayoutParams(params);
			pbar.setTag(position + "progress");
			pbar.setId(position);

			// caculate the params of the image
			params = new RelativeLayout.LayoutParams(mWidth / 3, mHeight / 3);
			// The 10 px right margin is the gap between tiles, which the scroll offset below
			// counts.
			params.setMargins(0, 0, 10, 0);
			if (position > 1) {
				params.addRule(RelativeLayout.RIGHT_OF, position - 1);
			}

			// create one more view for onClick and onLongClick events
			View overlay = new View(getActivity().getApplicationContext());
			overlay.setLayoutParams(params);
			overlay.setTag(position + "overlay");
			overlay.setId(position);
			// set the click event
			overlay.setOnClickListener(this);
			overlay.setOnLongClickListener(this);

			// add views to view set
			view.addView(pbar);
			view.addView(overlay);

			// do the task to create a real image
			new InflateTask(params, sketchInfo, position).execute();

			// Scrolls the strip so the current sketch's tile sits near the middle: with mWidth 900
			// and pos 3 the offset is 2 * 300 + 30 - 225 = 405.
			if (selectedSketch.getSketchId().equals(sketchInfo.getSketchId())) {
				final int pos = position;
				final HorizontalScrollView scroll = horizontalScrollView;

				// Posted 1 s later, after this method has added all of the views.
				scroll.postDelayed(new Runnable() {
					public void run() {
						scroll.smoothScrollBy((pos - 1) * (mWidth / 3) + pos
								* 10 - mWidth / 4, 0);
					}
				}, 1000);
			}
			position++;
		}
		viewCount = position;
		System.out.println(123456);
		// add plus button
		params = new RelativeLayout.LayoutParams(mWidth / 3, mHeight / 3);
		// Gets the same tile size, gap and anchor as a sketch tile, so the add tile follows the
		// last sketch.
		params.setMargins(0, 0, 10, 0);
		params.addRule(RelativeLayout.RIGHT_OF, position - 1);
		View add = new View(getActivity().getApplicationContext());
		add.setLayoutParams(params);
		// The overlay's tag only needs to contain "add" for onClick, while the image gets exactly
		// "<n>add" so deleteItem can find it.
		add.setTag(position + "addOverlay");
		add.setId(position);
		add.setOnClickListener(this);

		ImageView addImg = new ImageView(getActivity().getApplicationContext());
		addImg.setImageResource(R.drawable.add);
		addImg.setLayoutParams(params);
		addImg.setScaleType(ImageView.ScaleType.CENTER);
		addImg.setTag(position + "add");
		addImg.setId(position);

		view.addView(addImg);
		view.addView(add);
		// The strip is built once: onLoadFinished only adds views and never clears old ones, so
		// later provider changes must not call it again.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	/**
	 * The loader starts here because onCreateLoader needs getActivity().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
		System.out.println("overview is create!!!!");
	}

	/**
	 * view and horizontalScrollView must be set here before onLoadFinished uses them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View overviewView = inflater.inflate(R.layout.griditem, container,
				false);
		view = (RelativeLayout) overviewView.findViewById(R.id.relLayout);
		horizontalScrollView = (HorizontalScrollView) overviewView
				.findViewById(R.id.scrollView);
		// Taps outside are ignored for the first 1.5 s, then dismiss the dialog if it still
		// exists.
		getDialog().setCanceledOnTouchOutside(false);
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getDialog() != null) {
					getDialog().setCanceledOnTouchOutside(true);
				}
			}
		}, 1500);
		return overviewView;
	}

}
