/*
 * Checks PackageParser's decoding of a meter record built by FakeMeter. For each record type 0x00
 * to 0x11, each field must come out converted to the chosen unit, or as the string "null" where
 * the type has nothing. It also checks the record's date and time, that an unknown type leaves the
 * result null, and the formatting of a large value.
 */
package com.Bralatro.iMeter.sketch.util;

import static org.junit.Assert.assertEquals;

import com.Bralatro.iMeter.sketch.FakeMeter;
import com.Bralatro.iMeter.sketch.util.PackageParser.ScdListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageParserTest {
	// What the result and the three data fields of each record type (0x00..0x11) hold:
	// L length, A area, V volume, D degrees, - nothing ("null").
	private static final String[] FIELDS = {"L---", "LLL-", "LLL-", "L---", "ALLL", "VLLL", "LDLL", "LLLL", "LD--",
			"LLLD", "LLLD", "ALLL", "LLL-", "LLL-", "AAA-", "AAA-", "VVV-", "VVV-"};

	@Test
	public void eachRecordTypeFillsItsFieldsConvertedToTheMetersUnit() {
		// raw 1000, 2000, 3000, 4000 in each field: mm (or 1/1000 m², m³) and tenths of a degree
		String[][] metre = {{"1.000", "2.000", "3.000", "4.000"}, {"1.000", "2.000", "3.000", "4.000"},
				{"1.000", "2.000", "3.000", "4.000"}, {"100.000", "200.000", "300.000", "400.000"}};
		// Feet, with 1000 raw each: 1 m is 3.281 ft, 1 m² is 10.764 ft², 1 m³ is 35.315 ft³;
		// degrees are the same in every unit.
		String[][] feet = {{"3.281", "6.562", "9.843", "13.123"}, {"10.764", "21.528", "32.292", "43.056"},
				{"35.315", "70.629", "105.944", "141.259"}, {"100.000", "200.000", "300.000", "400.000"}};
		// Inches: 1 m is 39.370 in, 1 m² is 1550.003 in², 1 m³ is 61023.750 in³.
		String[][] inch = {{"39.370", "78.740", "118.110", "157.480"}, {"1550.003", "3100.006", "4650.009", "6200.013"},
				{"61023.750", "122047.500", "183071.250", "244095.000"}, {"100.000", "200.000", "300.000", "400.000"}};
		assertFields(PackageParser.UNIT_TYPE_M, metre);
		assertFields(PackageParser.UNIT_TYPE_FEET, feet);
		// Feet-and-inches gives the same field texts as feet.
		assertFields(PackageParser.UNIT_TYPE_FTIN, feet);
		assertFields(PackageParser.UNIT_TYPE_INCH, inch);
	}

	@Test
	public void theDateIsUnpackedFromTheRecordAndAnUnknownTypeLeavesTheValuesEmpty() {
		assertEquals("15-6-7 13:45:30", PackageParser.parse(FakeMeter.record(0), PackageParser.UNIT_TYPE_M).date_time);
		// 2026-12-31 23:59:58 (years counted from 1980; the time's high byte has its top bit set)
		ScdListItem late = PackageParser.parse(FakeMeter.recordAt(0x5D9F, 0xBF7D, 0x12, 1000), PackageParser.UNIT_TYPE_M);
		assertEquals("26-12-31 23:59:58", late.date_time);
		// 0x12 is past the last known type; it is kept as the type but the result is a real null,
		// not the string "null" that empty fields get.
		assertEquals(0x12, late.type);
		assertEquals(null, late.result);
		// A raw 70000000 is 70000 m, written with three decimals and no grouping.
		assertEquals("70000.000", PackageParser.parse(FakeMeter.record(0, 70000000), PackageParser.UNIT_TYPE_M).result);
	}

	private static void assertFields(int unit, String[][] expected) {
		for (int type = 0; type < FIELDS.length; type++) {
			ScdListItem item = PackageParser.parse(FakeMeter.record(type, 1000, 2000, 3000, 4000), unit);
			String[] got = {item.result, item.data1, item.data2, item.data3};
			assertEquals(type, item.type);
			for (int f = 0; f < 4; f++) {
				// The field's letter picks the row of expected values by its place in "LAVD-", and
				// '-' at place 4 means the string "null".
				int kind = "LAVD-".indexOf(FIELDS[type].charAt(f));
				assertEquals("type " + type + " field " + f, kind == 4 ? "null" : expected[kind][f], got[f]);
			}
		}
	}
}
