/*
 * Robolectric tests of the sketch screen: naming the first sketch, drawing lines with the pen and
 * the rows this stores in sketchInfoTable, lineInfoTable and sketchDataInfoTable, editing, moving
 * and deleting a tapped line, the line list screen, the GridOverview of sketches, background
 * pictures, and PDF export. Touches are built as MotionEvents with explicit down and event times,
 * and the main looper's clock is advanced by hand, so double-tap and long-press timing behaves as
 * it does on a device. rows flattens a query into text for comparing database state, and await
 * polls for results of work running on real background threads.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.util.Constant;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {
	private ActivityController<MeasureActivity> controller;
	private MeasureActivity activity;
	private SketchPadView pad;
	/**
	 * The background-picker intent that confirming the first sketch's name starts;
	 * chooseBackground answers it.
	 */
	private Intent backChoice;

	@Before
	public void phone() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		idle(3000); // up for a while: touch times are well past 500 ms, as on a phone
	}

	/** Opens the sketch screen as the home screen does; on the first start the sketch is named 客厅. */
	private MeasureActivity open() {
		// windowFocusChanged(true) gives the window focus as on a device before the pad is read.
		controller = Robolectric.buildActivity(MeasureActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		pad = activity.getM_sketchPad();
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		// If no naming dialog is showing, this block is skipped and backChoice keeps the value
		// from an earlier open.
		if (naming != null && naming.isShowing()) {
			((EditText) shadowOf(naming).getView()).setText("客厅");
			naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			backChoice = shadowOf(activity).getNextStartedActivityForResult().intent;
			// Drains one entry from the plain started-activity queue, so later
			// getNextStartedActivity checks see only the intents the test itself triggers.
			shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	/**
	 * Advances the main looper's clock by ms and runs everything then due; idle(0) runs only what
	 * is due already.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * down is the gesture's start time and at is this event's time; gesture detection compares the
	 * two. No meta keys are pressed.
	 */
	private void touch(int action, float x, float y, long down, long at) {
		pad.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/**
	 * Turns the pen on, then sends a down, a move at the midpoint 50 ms later, and an up at 100
	 * ms. The 1000 ms idle lets any pending tap timeout run out before the next gesture.
	 */
	private void drawLine(float x1, float y1, float x2, float y2) {
		activity.findViewById(R.id.pen).performClick();
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, t, t);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, t, t + 50);
		touch(MotionEvent.ACTION_UP, x2, y2, t, t + 100);
		idle(1000);
	}

	/**
	 * A 50 ms press with no move. The 1000 ms idle lets single-tap handling finish before the next
	 * gesture.
	 */
	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 50);
		idle(1000);
	}

	/**
	 * Joins each row's columns with commas and ends every row with ';'. For example, rows (1,a)
	 * and (2,b) give "1,a;2,b;", an empty result gives "", and a null column appears as "null".
	 */
	private String rows(String sql) {
		StringBuilder s = new StringBuilder();
		Cursor c = activity.getDbOpenHelp().rawQuery(sql, null);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : ",").append(c.getString(i));
			s.append(';');
		}
		c.close();
		return s.toString();
	}

	private static void fill(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/**
	 * Built without open() so the naming dialog can be checked. The first start has already stored
	 * Sketch000001 as 场景1 and marked it chosen, and the dialog offers that name. Renaming it to 客厅
	 * updates both the title and the table, then the background picker is requested with request
	 * code 20.
	 */
	@Test
	public void firstStartCreatesScene1NamedInTheDialogThenAsksForTheBackground() {
		activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		assertEquals("Sketch000001,场景1,true;", rows("select sketch_id,sketch_name,chosen from sketchInfoTable"));
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(naming).getView();
		assertEquals("场景1", name.getText().toString());
		name.setText("客厅");
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("客厅", ((TextView) activity.findViewById(R.id.tutorial)).getText().toString());
		assertEquals("客厅;", rows("select sketch_name from sketchInfoTable"));
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DialogSelectSketchBack.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(20, next.requestCode);
	}

	/**
	 * Rough drags are stored snapped to multiples of 30: (62,58)-(152,61) becomes 60,60-150,60,
	 * and (150,211) becomes 150,210. Each line gets its own Line and Data ids and a default name
	 * 线n, the pen turns itself off after each line, and undo removes the newest line from both
	 * tables and from the pad.
	 */
	@Test
	public void penDragStoresSnappedNamedLinesAndUndoRemovesTheLast() {
		open();
		drawLine(62, 58, 152, 61);
		assertFalse(pad.isPaintSwitch()); // the pen is off again
		drawLine(150, 90, 150, 211);
		assertEquals("Line000001,Sketch000001,60.0,60.0,150.0,60.0;Line000002,Sketch000001,150.0,90.0,150.0,210.0;",
				rows("select line_id,sketch_id,start_x,start_y,end_x,end_y from lineInfoTable"));
		assertEquals("Data000001,Line000001,线1;Data000002,Line000002,线2;",
				rows("select data_id,line_id,item_name from sketchDataInfoTable"));
		activity.findViewById(R.id.undo).performClick();
		assertEquals("Line000001;", rows("select line_id from lineInfoTable"));
		assertEquals("Line000001;", rows("select line_id from sketchDataInfoTable"));
		assertEquals(1, pad.getLineList().size());
	}

	/**
	 * Follows one line through its life. A tap near it shows the edit bar, and the edit dialog
	 * saves name, length, gradient and description to the data table and the length to the line
	 * table. A double tap opens a fresh dialog showing the saved length. A long press drags the
	 * end point to a snapped 150,120. After lineGou hides the bar, delete empties both tables and
	 * the pad.
	 */
	@Test
	public void tappedLineIsEditedMovedAndDeleted() {
		open();
		drawLine(60, 60, 150, 60);
		tap(105, 62);
		View bar = activity.findViewById(R.id.measureEditBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		activity.findViewById(R.id.lineEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("线1", ((EditText) edit.findViewById(R.id.lineEditName)).getText().toString());
		fill(edit, R.id.lineEditName, "北墙");
		fill(edit, R.id.lineEditLength, "3.5m");
		fill(edit, R.id.lineEditGradient, "12");
		fill(edit, R.id.lineEditDescription, "窗下");
		edit.findViewById(R.id.lineEditOk).performClick();
		idle(0);
		assertEquals("北墙,3.5m,12,窗下;", rows("select item_name,measure_data,gradient,description from sketchDataInfoTable"));
		assertEquals("3.5m;", rows("select length from lineInfoTable"));
		assertEquals("北墙 3.5m", pad.getLineList().get(0).getName() + " " + pad.getLineList().get(0).getLength());
		assertEquals(View.GONE, bar.getVisibility());

		long t = SystemClock.uptimeMillis(); // double tap
		touch(MotionEvent.ACTION_DOWN, 100, 60, t, t);
		touch(MotionEvent.ACTION_UP, 100, 60, t, t + 50);
		// The second press comes 150 ms after the first, inside the double-tap timeout, so it
		// counts as a double tap rather than two single taps.
		touch(MotionEvent.ACTION_DOWN, 100, 60, t + 150, t + 150);
		touch(MotionEvent.ACTION_UP, 100, 60, t + 150, t + 200);
		Dialog again = ShadowDialog.getLatestDialog();
		// A different dialog object shows that the double tap opened the editor anew rather than
		// reusing the closed one.
		assertNotSame(edit, again);
		assertEquals("3.5m", ((EditText) again.findViewById(R.id.lineEditLength)).getText().toString());
		again.findViewById(R.id.lineEditCancel).performClick();
		idle(1000);

		t = SystemClock.uptimeMillis(); // long press on the end point, drag it down
		touch(MotionEvent.ACTION_DOWN, 150, 60, t, t);
		// Holding 800 ms before moving lets the long press fire. The up at (151,121) snaps to
		// 150,120.
		idle(800);
		touch(MotionEvent.ACTION_MOVE, 150, 100, t, t + 900);
		touch(MotionEvent.ACTION_UP, 151, 121, t, t + 1000);
		idle(1000);
		assertEquals("60.0,60.0,150.0,120.0;", rows("select start_x,start_y,end_x,end_y from lineInfoTable"));

		// The line now runs from 60,60 to 150,120, so (105,90) is its midpoint.
		tap(105, 90);
		assertEquals(View.VISIBLE, bar.getVisibility());
		activity.findViewById(R.id.lineGou).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		tap(105, 90);
		activity.findViewById(R.id.lineDelete).performClick();
		assertEquals("", rows("select * from lineInfoTable"));
		assertEquals("", rows("select * from sketchDataInfoTable"));
		assertEquals(0, pad.getLineList().size());
	}

	/**
	 * The R.id.clear button opens MeasureListActivity, which lists the one line. Editing it there
	 * updates both tables at once, and listDone finishes the list, after which the pad shows the
	 * new length.
	 */
	@Test
	public void listShowsTheSketchLinesAndAnEditRedrawsTheSketch() {
		open();
		drawLine(60, 60, 150, 60);
		activity.findViewById(R.id.clear).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeasureListActivity.class.getName(), list.getComponent().getClassName());
		MeasureListActivity screen = Robolectric.buildActivity(MeasureListActivity.class, list).setup().get();
		ListView rows = screen.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("线1", ((TextView) row.findViewById(R.id.measure_name)).getText().toString());
		shadowOf(rows).performItemClick(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		fill(edit, R.id.lineEditLength, "4.2m");
		edit.findViewById(R.id.lineEditOk).performClick();
		assertEquals("4.2m;", rows("select measure_data from sketchDataInfoTable"));
		assertEquals("4.2m;", rows("select length from lineInfoTable"));
		screen.findViewById(R.id.listDone).performClick();
		idle(0);
		assertTrue(screen.isFinishing());
		assertEquals("4.2m", pad.getLineList().get(0).getLength());
	}

	/**
	 * Tapping the title opens the overview fragment under the tag "overview"; idle(0) lets the
	 * fragment transaction run.
	 */
	private GridOverview overview() {
		activity.findViewById(R.id.tutorial).performClick();
		idle(0);
		return (GridOverview) activity.getFragmentManager().findFragmentByTag("overview");
	}

	/** Waits for the app's background tasks (real threads) and their results on the main looper. */
	private static <T> T await(String what, Supplier<T> probe) throws InterruptedException {
		// Uses a 30 s wall-clock deadline because background tasks run on real threads. After each
		// 20 ms pause the main looper is idled so their posted results land. A null probe result
		// means "not yet".
		long end = System.currentTimeMillis() + 30000;
		T found;
		while ((found = probe.get()) == null) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return found;
	}

	/** The overview's view with this tag, once its loader and thumbnail tasks have put it there. */
	private static View shown(GridOverview overview, String tag) throws InterruptedException {
		// Returns null while the fragment has no view yet, so await keeps polling.
		return await(tag, () -> overview.getView() == null ? null : overview.getView().findViewWithTag(tag));
	}

	/**
	 * Clicks the overlay, then calls the popup's menu listener directly with the chosen item, as a
	 * menu tap would.
	 */
	private void pick(GridOverview overview, String overlayTag, int item) throws InterruptedException {
		shown(overview, overlayTag).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		idle(0);
	}

	/**
	 * Draws with real pixels: a line at y=210 is black at (105,210) in the first thumbnail and
	 * white 30 px lower. Adding a sketch creates Sketch000002, named 场景2 and chosen, with an empty
	 * pad. Showing sketch 1 restores its line, its title and its chosen flag. Renames reach both
	 * table and title. Deleting sketch 2 removes its rows from all three tables, and changing
	 * sketch 1's background requests a picture with code 20.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void overviewThumbnailsShowRenameDeleteAddAndChangeBackground() throws InterruptedException {
		open();
		drawLine(60, 210, 150, 210);
		GridOverview overview = overview();
		ImageView thumb = (ImageView) shown(overview, "1img");
		Bitmap picture = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(Color.BLACK, picture.getPixel(105, 210));
		assertEquals(Color.WHITE, picture.getPixel(105, 240));

		shown(overview, "2addOverlay").performClick();
		idle(0);
		assertEquals("Sketch000002,场景2,true;", rows("select sketch_id,sketch_name,chosen from sketchInfoTable where id=2"));
		// Declining the naming dialog keeps the default name and goes straight on to the
		// background picker.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(DialogSelectSketchBack.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, pad.getLineList().size());
		drawLine(60, 60, 150, 60);

		pick(overview(), "1overlay", R.id.itemShow);
		assertEquals("Sketch000001", pad.getSketchId());
		assertEquals("客厅", ((TextView) activity.findViewById(R.id.tutorial)).getText().toString());
		assertEquals("210.0", pad.getLineList().get(0).getStartY());
		assertEquals("Sketch000001;", rows("select sketch_id from sketchInfoTable where chosen='true'"));

		rename("1overlay", "A");
		assertEquals("A", ((TextView) activity.findViewById(R.id.tutorial)).getText().toString());
		rename("2overlay", "场景10");
		assertEquals("A;场景10;", rows("select sketch_name from sketchInfoTable"));
		pick(overview(), "2overlay", R.id.itemShow); // 一个字的名字留着，场景10 按位置改回场景2
		assertEquals("A;场景2;", rows("select sketch_name from sketchInfoTable"));

		GridOverview third = overview();
		pick(third, "2overlay", R.id.itemDelete);
		assertEquals("Sketch000001;", rows("select sketch_id from sketchInfoTable"));
		assertEquals("Sketch000001;", rows("select sketch_id from lineInfoTable"));
		assertEquals("Sketch000001;", rows("select sketch_id from sketchDataInfoTable"));

		pick(third, "1overlay", R.id.itemChangeBack);
		ShadowActivity.IntentForResult back = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DialogSelectSketchBack.class.getName(), back.intent.getComponent().getClassName());
		assertEquals(20, back.requestCode);
	}

	/**
	 * Queues the overview's tasks so sketch 1 can be deleted after the first task has run but
	 * before the others. The late thumbnail must not show up as 2img, the remaining item's
	 * progress is hidden, and the add tile sits to the right of its thumbnail. The new first
	 * item's name dialog shows 场景2. Recreating the activity restores the fragment with its
	 * thumbnail and leaves exactly one action.refreshData receiver.
	 */
	@Test
	public void overviewRenumbersItemsDeletedBeforeTheirThumbnailsAndIsRestoredWithTheScreen() throws InterruptedException {
		open();
		shown(overview(), "2addOverlay").performClick();
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		List<Runnable> tasks = new ArrayList<>(); // the overview's loader and thumbnails wait here
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		GridOverview overview = overview();
		// Runs only the first queued task; the rest stay queued until after the delete.
		tasks.remove(0).run();
		idle(0);
		pick(overview, "1overlay", R.id.itemDelete);
		tasks.forEach(Runnable::run);
		idle(100);
		assertNull(overview.getView().findViewWithTag("2img"));
		assertEquals(View.INVISIBLE, shown(overview, "1progress").getVisibility());
		View plus = shown(overview, "2add");
		assertTrue(plus.getLeft() > shown(overview, "1img").getLeft());
		assertEquals(plus.getLeft(), shown(overview, "3addOverlay").getLeft());
		pick(overview, "1overlay", R.id.itemChangeName);
		assertEquals("场景2", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Tasks run inline again, so the recreated overview loads without manual steps.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = controller.recreate().get(); // e.g. the system's language changed
		assertNotNull(shown((GridOverview) activity.getFragmentManager().findFragmentByTag("overview"), "1img"));
		// The count would be 2 if the destroyed activity's receiver were still registered.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action.refreshData")).size());
	}

	/** Stands in for the phone's media scanner, which the system asks to name a camera intent's output file: by its path here. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns a Bundle whose EXTRA_STREAM is a file Uri for the path given in arg; the other
		 * operations return inert defaults.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle named = new Bundle();
			named.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return named;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Opens a fresh overview, picks rename on the given thumbnail, enters the name and confirms.
	 */
	private void rename(String thumbnail, String name) throws InterruptedException {
		pick(overview(), thumbnail, R.id.itemChangeName);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText(name);
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Answers the background choice by clicking one of DialogSelectSketchBack's buttons. */
	private void chooseBackground(int button) {
		// Builds the picker from the intent open() kept and clicks the button, then hands its
		// result code back to the sketch screen with null data.
		DialogSelectSketchBack choice = Robolectric.buildActivity(DialogSelectSketchBack.class, backChoice).setup().get();
		choice.findViewById(button).performClick();
		shadowOf(activity).receiveResult(backChoice, shadowOf(choice).getResultCode(), null);
	}

	/**
	 * A 600x400 JPEG of a single colour. Its size differs from the pad's, which lets
	 * assertBackground show that the saved picture was scaled.
	 */
	private static byte[] picture(int color) {
		Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** What the pad shows; its first frame loads the sketch (firstDraw), the next one shows it. */
	private Bitmap screen() {
		// The bitmap has the pad's size, so pixel coordinates are pad coordinates.
		Bitmap shot = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(shot));
		pad.draw(new Canvas(shot));
		return shot;
	}

	/**
	 * Checks three things: the table records the path, the saved file was scaled to exactly the
	 * pad's size, and the grid-line pixel at (10,30) has red and blue within 20 of the expected
	 * colour. Green is not compared.
	 */
	private void assertBackground(String path, int color) throws IOException {
		assertEquals(path + ";", rows("select bmp_url from sketchInfoTable"));
		Bitmap saved;
		try (FileInputStream in = new FileInputStream(path)) {
			saved = BitmapFactory.decodeStream(in);
		}
		assertEquals(pad.getWidth(), saved.getWidth());
		assertEquals(pad.getHeight(), saved.getHeight());
		int shown = screen().getPixel(10, 30); // on the grid's line
		assertTrue(Math.abs(Color.red(shown) - Color.red(color)) < 20 && Math.abs(Color.blue(shown) - Color.blue(color)) < 20);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundFromCameraOrGalleryIsScaledSavedAndShownAndCleared() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		open();
		String path = Constant.SDCARD + "image/Sketch000001.jpg";
		chooseBackground(R.id.select_back_camera);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(path, output.getPath());
		try (FileOutputStream shot = new FileOutputStream(path)) {
			shot.write(picture(Color.RED));
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertBackground(path, Color.RED);

		open(); // restart: the picture is still the background
		assertBackground(path, Color.RED);

		chooseBackground(R.id.select_back_gallery);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(picture(Color.BLUE)));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		assertBackground(path, Color.BLUE);

		chooseBackground(R.id.select_back_none);
		assertEquals(";", rows("select bmp_url from sketchInfoTable"));
		int grid = screen().getPixel(10, 30);
		// Grey here means red equals blue and both are below 200, unlike the saturated red or blue
		// pictures.
		assertTrue(Color.red(grid) < 200 && Color.red(grid) == Color.blue(grid)); // grey again
	}

	/**
	 * Returns the pixel width of each XObject in the page's resources; it assumes the page has an
	 * XObject dictionary.
	 */
	private static List<Integer> imageWidths(PdfReader pdf, int page) {
		List<Integer> widths = new ArrayList<>();
		PdfDictionary images = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		for (PdfName name : images.getKeys()) {
			// getPdfObject resolves a possibly indirect entry before WIDTH is read.
			widths.add(((PdfDictionary) PdfReader.getPdfObject(images.get(name))).getAsNumber(PdfName.WIDTH).intValue());
		}
		return widths;
	}

	/**
	 * A folder at the PDF's path makes export fail: a toast names the path and no viewer starts.
	 * Once the folder is gone, export writes two pages. Page one holds an image as wide as the
	 * grid, and page two holds a table containing the edited name and length. The file is then
	 * offered through an ACTION_VIEW chooser.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfHoldsTheSketchPictureThenTheLinesTableAndOpensInAViewer() throws Exception {
		open();
		drawLine(60, 60, 150, 60);
		tap(105, 60);
		activity.findViewById(R.id.lineEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		fill(edit, R.id.lineEditName, "北墙");
		fill(edit, R.id.lineEditLength, "3.5m");
		edit.findViewById(R.id.lineEditOk).performClick();
		idle(0);
		String url = Constant.SDCARD + "PDF/客厅.pdf";
		new File(url).mkdirs(); // a folder in the way: no PDF, no viewer
		activity.findViewById(R.id.choose).performClick();
		// Export finishes off the main thread, so the toast is awaited rather than read at once.
		assertEquals(activity.getString(R.string.create_pdf_failed) + url, await("toast", ShadowToast::getTextOfLatestToast));
		assertNull(shadowOf(activity).getNextStartedActivity());
		new File(url).delete();
		activity.findViewById(R.id.choose).performClick();
		Intent chooser = await("viewer", () -> shadowOf(activity).getNextStartedActivity());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(url)), view.getData());
		PdfReader pdf = new PdfReader(url);
		assertEquals(2, pdf.getNumberOfPages());
		// Integer division drops a partial grid cell: a 1080-wide pad gives 1080/30*30 = 1080,
		// while a 1000-wide pad gives 990.
		int sketchWidth = pad.getWidth() / 30 * 30; // the grid's width: the picture of the sketch
		assertTrue(imageWidths(pdf, 1).contains(sketchWidth));
		assertFalse(imageWidths(pdf, 2).contains(sketchWidth));
		String table = PdfTextExtractor.getTextFromPage(pdf, 2);
		assertTrue(table, table.contains("北墙") && table.contains("3.5m"));
	}
}
