/*
 * Drives the sketch and history screens against a FakeMeter under Robolectric, covering
 * connection, measuring and record import. Each test builds activities, connects a meter through
 * the scan screen, then plays the meter's side by reading the last command the app sent and
 * answering it. FakeMeter.phone sets whether the phone's Bluetooth adapter is on. The @Before hook
 * turns it on for every test. Results are checked through toasts, the Bluetooth icon's resource,
 * the reading strip, list rows and direct SQL on the app database.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.util.MeasureData;
import com.Bralatro.iMeter.sketch.util.PackageParser;
import com.Bralatro.iMeter.sketch.util.SketchXmlTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeterTest {
	/**
	 * One meter named LM100, shared by the steps of a test; JUnit creates a fresh instance per
	 * test.
	 */
	private final FakeMeter meter = new FakeMeter("LM100");

	@Before
	public void phoneWithBluetoothOn() {
		FakeMeter.phone(true);
	}

	@Test
	public void iconConnectsThePickedMeterAndASecondTapOrALostLinkClosesIt() {
		MeasureActivity sketch = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		// connect goes through the scan screen, whose list must offer the meter's name as its
		// first entry.
		BloothActivity scan = meter.connect(sketch);
		assertEquals("LM100", scan.getListAdapter().getItem(0));
		assertToast(sketch.getString(R.string.connetive) + "LM100");
		assertEquals(R.drawable.bluetooth_a, icon(sketch));
		assertTrue(sketch.findViewById(R.id.measure).isEnabled());

		// A second tap on the icon while connected disconnects; the gatt must end up closed and
		// measuring disabled.
		tapIcon(sketch);
		assertToast(sketch.getString(R.string.disconnetive) + "LM100");
		assertEquals(R.drawable.bluetooth, icon(sketch));
		assertFalse(sketch.findViewById(R.id.measure).isEnabled());
		assertTrue(shadowOf(meter.gatt).isClosed());

		meter.connect(sketch);
		// A link lost after connecting is reported with the same time-out toast as a failed
		// connect.
		meter.dropLink();
		assertToast(sketch.getString(R.string.conect_outtime));
		assertEquals(R.drawable.bluetooth, icon(sketch));
		assertFalse(sketch.findViewById(R.id.measure).isEnabled());

		FakeMeter noSerialPort = new FakeMeter("LM200");
		// Captures the gatt that the app opens for this device in noSerialPort.gatt, so the
		// connect below ends in the time-out toast.
		shadowOf(noSerialPort.device).setGattConnectionInterceptor(g -> noSerialPort.gatt = g);
		noSerialPort.connect(sketch);
		assertToast(sketch.getString(R.string.conect_outtime));
		assertEquals(R.drawable.bluetooth, icon(sketch));
		assertFalse(sketch.findViewById(R.id.measure).isEnabled());
		// The saved Bluetooth status must also read false after the failed connect.
		assertFalse(new SketchXmlTools(sketch).get_bluetooth_status());

		// The history screen shares the same icon behaviour and shows its import button once
		// connected.
		MeasureAllActivity history = Robolectric.buildActivity(MeasureAllActivity.class).setup().get();
		meter.connect(history);
		assertToast(history.getString(R.string.connetive) + "LM100");
		assertEquals(R.drawable.bluetooth_a, icon(history));
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_button).getVisibility());
		tapIcon(history);
		assertToast(history.getString(R.string.disconnetive) + "LM100");
		assertEquals(R.drawable.bluetooth, icon(history));
		noSerialPort.connect(history);
		assertToast(history.getString(R.string.conect_outtime));
		assertEquals(R.drawable.bluetooth, icon(history));
	}

	@Test
	public void adapterOffAsksToEnableItAndLeavingTheScanWithoutAChoiceToasts() {
		// The same checks run on both screens that carry the Bluetooth icon.
		for (Activity host : new Activity[] {Robolectric.buildActivity(MeasureActivity.class).setup().get(),
				Robolectric.buildActivity(MeasureAllActivity.class).setup().get()}) {
			// Adapter off: a tap must ask the system to enable Bluetooth, and a cancelled request
			// must toast.
			FakeMeter.phone(false);
			host.findViewById(R.id.blooth).performClick();
			Intent enable = shadowOf(host).getNextStartedActivity();
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
			shadowOf(host).receiveResult(enable, Activity.RESULT_CANCELED, null);
			assertToast(host.getString(R.string.open_bluetooth_failed));

			FakeMeter.phone(true);
			host.findViewById(R.id.blooth).performClick();
			Intent scan = shadowOf(host).getNextStartedActivity();
			// Adapter on: the tap opens the scan screen; backing out of it returns a result with
			// no device, which must toast no_device_selection.
			ActivityController<BloothActivity> list = Robolectric.buildActivity(BloothActivity.class, scan).setup();
			list.get().onBackPressed();
			shadowOf(host).receiveResult(scan, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
			assertToast(host.getString(R.string.no_device_selection));
		}
	}

	@Test
	public void measureButtonAsksTheMeterAndTheReadingDraggedOntoALineBecomesItsLength() {
		MeasureActivity sketch = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		SketchPadView pad = sketch.findViewById(R.id.sketchpad);
		// Draws one horizontal line from (60,60) to (150,60) with the pen tool so a reading can be
		// dropped on it.
		sketch.findViewById(R.id.pen).performClick();
		touch(pad, MotionEvent.ACTION_DOWN, 60, 60);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 60);
		touch(pad, MotionEvent.ACTION_UP, 150, 60);
		LineInfo line = pad.getLineList().get(0);

		meter.connect(sketch);
		sketch.findViewById(R.id.measure).performClick();
		// A measurement starts by asking for the unit; only after the unit answer does the app
		// send dt for the distance.
		assertEquals("unit", meter.lastCommand());
		meter.answer("m\0");
		assertEquals("dt", meter.lastCommand());
		meter.answer("1.234");
		MeasureData strip = sketch.findViewById(R.id.editMeasure);
		assertEquals("1.234m", reading(strip, 0));
		// Three more readings make four in the strip: 1.234, 11.483, 2.718 and 0.5, so index 1
		// holds 11.483.
		for (String more : new String[] {"11.483", "2.718", "0.5"}) {
			sketch.findViewById(R.id.measure).performClick();
			meter.answer("m\0");
			meter.answer(more);
		}
		assertEquals(sketch.getWindow().getDecorView().getWidth(), strip.getWidth()); // 读数条占满屏宽

		// The drop point is the line's x midpoint, (60+150)/2 = 105, and its y moved down by the
		// header height plus 50, so it lands on the line.
		float x = (Float.parseFloat(line.getStartX()) + Float.parseFloat(line.getEndX())) / 2;
		float y = Float.parseFloat(line.getStartY()) + sketch.findViewById(R.id.tutorial_head).getHeight() + 50;
		// Pressing at 1.5/4 of the width picks slot 1, the 11.483 reading, and the move and up
		// drag it onto the line.
		touch(strip, MotionEvent.ACTION_DOWN, 1.5f * strip.getWidth() / 4, 10);
		touch(strip, MotionEvent.ACTION_MOVE, x, y);
		touch(strip, MotionEvent.ACTION_UP, x, y);
		assertEquals("11.483m", pad.getLineList().get(0).getLength());
		// The dropped reading must be saved both as the line's length and in the sketch data
		// table.
		assertEquals("11.483m", column(sketch, "select length from lineInfoTable where line_id=?", line.getLineId()));
		assertEquals("11.483m", column(sketch, "select measure_data from sketchDataInfoTable where line_id=?", line.getLineId()));

		// the sketch opened again while the meter is still connected measures with it
		sketch.finish();
		// A new sketch screen reuses the still-open connection, so measuring sends unit without
		// connecting again.
		MeasureActivity later = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		later.findViewById(R.id.measure).performClick();
		assertEquals("unit", meter.lastCommand());

		tapIcon(later);
		FakeMeter d8 = new FakeMeter("LM D8");
		d8.connect(later);
		later.findViewById(R.id.measure).performClick();
		// An LM D8 meter gets a single terminated dt command instead of the unit and dt exchange,
		// and answers in four raw bytes.
		assertEquals("dt\r\n\0", d8.lastCommand());
		d8.answer((byte) 0x00, (byte) 0x00, (byte) 0x04, (byte) 0xD2);
		strip = later.findViewById(R.id.editMeasure);
		assertEquals("1.234m", reading(strip, 0));
		// A four-byte answer starting with 'e','r' is shown as an error reading in the next slot.
		d8.answer((byte) 'e', (byte) 'r', (byte) 0x00, (byte) 0xD2);
		assertEquals("error210.0", reading(strip, 1));
	}

	@Test
	public void readingsAreShownInTheUnitTheMeterAnswers() {
		MeasureActivity sketch = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		meter.connect(sketch);
		MeasureData strip = sketch.findViewById(R.id.editMeasure);
		// Each row is unit answer, distance, expected text; the distance is in metres and shown
		// converted to three decimals, e.g. 1.234 m × 3.28084 = 4.0485 → 4.049ft, and 0.0254 m →
		// 1.000in.
		String[][] unitReadingShown = {{"m\0", "0.1234", "0.123m"}, {"feet\0", "1.234", "4.049ft"},
				{"ftin\0", "0.5", "1.640ft"}, {"inch\0", "0.0254", "1.000in"}};
		for (int i = 0; i < unitReadingShown.length; i++) {
			sketch.findViewById(R.id.measure).performClick();
			meter.answer(unitReadingShown[i][0]);
			assertEquals("dt", meter.lastCommand());
			meter.answer(unitReadingShown[i][1]);
			assertEquals(unitReadingShown[i][2], reading(strip, i));
		}
	}

	@Test
	public void importFetchesTheRecordsFromTheStoredCountOnAndTheyCanBeDeleted() throws InterruptedException {
		// The stored record count says where import starts; 7 means the first request is rcd7.
		SketchXmlTools settings = new SketchXmlTools(RuntimeEnvironment.getApplication());
		settings.set_dataLine(7);
		ActivityController<MeasureAllActivity> screen = Robolectric.buildActivity(MeasureAllActivity.class).setup();
		MeasureAllActivity history = screen.get();
		meter.connect(history);
		Button button = history.findViewById(R.id.history_button);
		importAreaAndVolume(history, "m\0", 7);
		assertEquals(history.getString(R.string.del_history), button.getText().toString());
		// Two records fetched from 7 on move the stored count to 9.
		assertEquals(9, (int) settings.get_dataLine());
		assertEquals(2, rows(history));
		// Record values are in thousandths: 12000, 3000 and 4000 show as 12.000㎡, 3.000m and
		// 4.000m.
		assertRow(history, 0, history.getString(R.string.measure_4), "12.000㎡", "3.000m", "4.000m", "15-6-7 13:45:30");
		assertRow(history, 1, history.getString(R.string.measure_5), "24.000m³", "2.000m", "3.000m", "15-6-7 13:45:30");

		// Clicking a row asks for confirmation; confirming removes it from both the table and the
		// list.
		shadowOf(history.getListView()).performItemClick(0);
		confirm();
		assertEquals(1, rows(history));
		assertEquals(1, history.getListAdapter().getCount());
		assertRow(history, 0, history.getString(R.string.measure_5), "24.000m³", "2.000m", "3.000m", "15-6-7 13:45:30");

		// With rows left the button reads del_history and deletes all; once empty it reads
		// history_daoru again.
		button.performClick();
		confirm();
		assertEquals(0, rows(history));
		assertEquals(0, history.getListAdapter().getCount());
		assertEquals(history.getString(R.string.history_daoru), button.getText().toString());
		// Destroying the screen after everything was deleted resets the stored count to 0.
		screen.pause().stop().destroy();
		assertEquals(0, (int) settings.get_dataLine());
	}

	@Test
	public void aD8MeterCannotImportAndAFeetMetersRecordsShowFeetUnitsAlsoWhenListedAgain() throws InterruptedException {
		MeasureAllActivity history = Robolectric.buildActivity(MeasureAllActivity.class).setup().get();
		FakeMeter d8 = new FakeMeter("LM D8");
		d8.connect(history);
		// A D8 meter cannot import records: pressing import toasts and closes the history screen.
		history.findViewById(R.id.history_button).performClick();
		assertToast(history.getString(R.string.no_support_record));
		assertTrue(history.isFinishing());
		MeasureActivity sketch = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		// The connection kind chosen on the history screen carries over to a sketch screen opened
		// afterwards.
		sketch.findViewById(R.id.measure).performClick(); // 草图记得历史页连上的是 D8
		assertEquals("dt\r\n\0", d8.lastCommand());
		tapIcon(sketch);

		history = Robolectric.buildActivity(MeasureAllActivity.class).setup().get();
		meter.connect(history);
		importAreaAndVolume(history, "feet\0", 0);
		// Feet values are the metre records converted: 3.000 m → 9.843ft, 12 m² × 10.7639 ≈
		// 129.167ft², 24 m³ → 847.552ft³.
		String[] area = {history.getString(R.string.measure_4), "129.167ft²", "9.843ft", "13.123ft", "15-6-7 13:45:30"};
		String[] volume = {history.getString(R.string.measure_5), "847.552ft³", "6.562ft", "9.843ft", "15-6-7 13:45:30"};
		assertRow(history, 0, area);
		assertRow(history, 1, volume);
		tapIcon(history);
		history.finish();

		// A freshly opened history screen, with no meter connected, must still list the saved
		// records in feet.
		MeasureAllActivity again = Robolectric.buildActivity(MeasureAllActivity.class).setup().get();
		assertRow(again, 0, area);
		assertRow(again, 1, volume);
	}

	/** Presses import and, as the meter, answers the unit, then an area and a volume record from the stored count on, then the end. */
	private void importAreaAndVolume(MeasureAllActivity history, String unit, int from) throws InterruptedException {
		// Each step waits for the exact next rcd request, so the app must ask for records one at a
		// time in increasing order; the third request is answered with end.
		history.findViewById(R.id.history_button).performClick();
		assertEquals("unit", meter.lastCommand());
		meter.answer(unit);
		meter.awaitCommand("rcd" + from);
		meter.answerRecord(FakeMeter.record(PackageParser.TYPE_AREA, 12000, 3000, 4000));
		meter.awaitCommand("rcd" + (from + 1));
		// A volume record carries three dimensions, but the row shows only the first two, 2.000m
		// and 3.000m.
		meter.answerRecord(FakeMeter.record(PackageParser.TYPE_VOLUME, 24000, 2000, 3000, 4000));
		meter.awaitCommand("rcd" + (from + 2));
		meter.answer("end");
	}

	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void tapIcon(Activity a) {
		a.findViewById(R.id.blooth).performClick();
		// Idles so the work started by the click has run before the caller asserts.
		FakeMeter.idle();
	}

	private static int icon(Activity a) {
		// Reads the resource id the icon's drawable was created from, which tells bluetooth from
		// bluetooth_a.
		return shadowOf(((ImageView) a.findViewById(R.id.blooth)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Picks the i-th reading of the strip as a finger does. */
	private static String reading(MeasureData strip, int i) {
		// The strip is treated as four equal slots over its content width and touched at the
		// centre of slot i, e.g. slot 1 at 1.5/4 of that width.
		strip.touchText((i + 0.5f) * (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 4, 0);
		return strip.getSelectedText();
	}

	private static String column(Activity a, String sql, String arg) {
		// The query must match at least one row; the first column of the first row is returned.
		Cursor c = new DBOpenHelper(a).rawQuery(sql, new String[] {arg});
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	private static int rows(Activity a) {
		// dataInfoTable holds the imported history records, one row per list entry.
		Cursor c = new DBOpenHelper(a).rawQuery("select * from dataInfoTable", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void assertRow(MeasureAllActivity history, int position, String... nameValuesDate) {
		// Builds the row view fresh with no view to recycle, then checks type name, total, both
		// lengths and date in that order.
		View row = history.getListAdapter().getView(position, null, history.getListView());
		int[] ids = {R.id.name_type, R.id.all_length, R.id.length1, R.id.length2, R.id.dataTime};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(nameValuesDate[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FakeMeter.idle();
	}
}
