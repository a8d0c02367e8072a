/*
 * Tests of the drawing pad's rules. They cover hit-testing a tap against a line segment, snapping
 * touches to grid crossings 30 apart, the zero-padded ids of lines, sketches and data, and delete
 * and undo. Delete and undo must keep the pad's line list, its data list and the two database
 * tables in step. The pad field is shared by the helpers within one test; JUnit makes a new
 * instance for each test.
 */
package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.bean.SketchDataInfo;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.util.GraphicsUtils;
import com.Bralatro.iMeter.sketch.util.SketchPadPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SketchRulesTest {
	private final SketchPadView pad = new SketchPadView(RuntimeEnvironment.getApplication());

	@Test
	public void aTapHitsALineWithinHalfAGridCellOfTheSegment() {
		// Segment from (60,60) to (150,60): a tap 14 away at (105,74) hits and one 16 away at
		// (105,76) misses, so the limit lies between them, half of the 30 grid.
		assertTrue(GraphicsUtils.testIntersect(60, 60, 150, 60, 105, 60));
		assertTrue(GraphicsUtils.testIntersect(60, 60, 150, 60, 105, 74));
		assertFalse(GraphicsUtils.testIntersect(60, 60, 150, 60, 105, 76));
		// (100,110) is about 7.1 from the diagonal y = x, so it hits.
		assertTrue(GraphicsUtils.testIntersect(60, 60, 150, 150, 100, 110)); // slanted: distance to the line, not the box
		// (160,60) is 10 past the end and hits, (180,60) is 30 past and misses, so distance past
		// an end point counts too.
		assertFalse(GraphicsUtils.testIntersect(60, 60, 150, 60, 180, 60)); // beyond the end, on the line's extension
		assertTrue(GraphicsUtils.testIntersect(60, 60, 150, 60, 160, 60));
	}

	@Test
	public void touchesSnapToTheNearestGridCrossing() {
		SketchPadPen pen = new SketchPadPen(10, 0, pad, null);
		// getXY returns the snapped point as "x@y"; (62,58) is nearest the crossing (60,60).
		assertEquals("60.0@60.0", pen.getXY(62, 58));
		assertEquals("60.0@90.0", pen.getXY(74, 76));
		assertEquals("90.0@60.0", pen.getXY(76, 74));
		// 75 is exactly half way between 60 and 90 and snaps to the lower crossing.
		assertEquals("60.0@60.0", pen.getXY(75, 75)); // half way goes back
		assertEquals("0.0@0.0", pen.getXY(3, 3));
	}

	@Test
	public void idsAreAPrefixAndSixDigits() {
		// Each id is its prefix followed by the number padded with zeros to six digits.
		assertEquals("Line000001", pad.formatCode("1"));
		assertEquals("Sketch000012", pad.formatCode2("12"));
		assertEquals("Data123456", pad.formatCode3("123456"));
	}

	/**
	 * Line n runs from x 30 to 90 at y 30·n, and both tables get a row with its id and sketch
	 * Sketch000001.
	 */
	private void addLine(DBOpenHelper db, int n) {
		LineInfo line = new LineInfo();
		line.setLineId("Line00000" + n);
		line.setStartX("30");
		line.setStartY(String.valueOf(30 * n));
		line.setEndX("90");
		line.setEndY(String.valueOf(30 * n));
		pad.getLineList().add(line);
		SketchDataInfo data = new SketchDataInfo();
		data.setLineId(line.getLineId());
		pad.getDataList().add(0, data); // the data list need not follow the lines' order
		for (String table : new String[] {"lineInfoTable", "sketchDataInfoTable"}) {
			ContentValues values = new ContentValues();
			values.put("line_id", line.getLineId());
			values.put("sketch_id", "Sketch000001");
			db.getDB().insert(table, null, values);
		}
	}

	private static String ids(DBOpenHelper db, String table) {
		StringBuilder s = new StringBuilder();
		Cursor c = db.rawQuery("select line_id from " + table, null);
		while (c.moveToNext()) s.append(c.getString(0)).append(';');
		c.close();
		return s.toString();
	}

	private String listed() {
		StringBuilder s = new StringBuilder();
		for (LineInfo line : pad.getLineList()) s.append(line.getLineId()).append(';');
		s.append('|');
		for (SketchDataInfo data : pad.getDataList()) s.append(data.getLineId()).append(';');
		return s.toString();
	}

	@Test
	public void deleteRemovesTheChosenLineUndoTheLastOneWithItsDataEverywhere() {
		DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
		// Giving the pad the helper's database lets the checks below see its deletes in both
		// tables.
		pad.setDb(db.getDB());
		for (int n = 1; n <= 3; n++) addLine(db, n);

		// Index 1 is Line000002; it goes from both lists and both tables, and the reversed data
		// list keeps its order.
		pad.delete(1);
		assertEquals("Line000001;Line000003;|Line000003;Line000001;", listed());
		assertEquals("Line000001;Line000003;", ids(db, "lineInfoTable"));
		assertEquals("Line000001;Line000003;", ids(db, "sketchDataInfoTable"));

		// Undo removes the newest line, Line000003, with its data, and does not bring back the
		// deleted one.
		pad.undo();
		assertEquals("Line000001;|Line000001;", listed());
		assertEquals("Line000001;", ids(db, "lineInfoTable"));
		assertEquals("Line000001;", ids(db, "sketchDataInfoTable"));

		pad.undo();
		assertFalse(pad.canUndo());
		pad.undo(); // nothing left: nothing happens
		assertEquals("|", listed());
		assertEquals("", ids(db, "lineInfoTable"));
	}
}
