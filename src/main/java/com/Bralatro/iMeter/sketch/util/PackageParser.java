/*
 * Decodes one measurement record from a byte array into a ScdListItem of display strings. Byte 0
 * selects the measurement kind, bytes 4 to 7 hold a packed date and time, and from byte 8 on come
 * 4-byte little-endian integers (bytes 1 to 3 are not read here). parse creates a new item and
 * stores the unit code in static fields, fills date_time, and then hands the payload to the method
 * for that kind. That method reads one to four values, converts each with transformUnit as a
 * length, area, volume or angle, and formats it to three decimals. The per-kind methods work only
 * after parse has set the shared item and unit.
 */
package com.Bralatro.iMeter.sketch.util;

import java.text.DecimalFormat;
import java.util.Arrays;

public class PackageParser {
	/**
	 * Kind codes matched against the first byte in parse; each picks a method that reads its own
	 * number of values and gives each value its own dimension.
	 */
	public static final int TYPE_LENGTH = 0x00;
	public static final int TYPE_CONTINUE = 0x01;
	public static final int TYPE_LOFT = 0x02;
	public static final int TYPE_DELAY = 0x03;
	public static final int TYPE_AREA = 0x04;
	public static final int TYPE_VOLUME = 0x05;
	public static final int TYPE_GOUGU = 0x06;
	public static final int TYPE_GOUGU2 = 0x07;
	public static final int TYPE_ANGLE = 0x08;
	public static final int TYPE_LEVEL = 0x09;
	public static final int TYPE_VERTICAL = 0x0A;
	public static final int TYPE_TRIANGLE = 0x0B;
	public static final int TYPE_LENGTH_PLUS = 0x0C;
	public static final int TYPE_LENGTH_MINUS = 0x0D;
	public static final int TYPE_AREA_PLUS = 0x0E;
	public static final int TYPE_AREA_MINUS = 0x0F;
	public static final int TYPE_VOLUME_PLUS = 0x10;
	public static final int TYPE_VOLUME_MINUS = 0x11;

	/**
	 * Dimension tags for transformUnit; they choose the divisor within a unit system and are
	 * separate from the UNIT_TYPE codes.
	 */
	private static final int DATA_TYPE_NORMAL = 0x1004;
	private static final int DATA_TYPE_AREA = 0x1005;
	private static final int DATA_TYPE_VOLUME = 0x1006;
	private static final int DATA_TYPE_DEGREES = 0x1007;

	/**
	 * Millimetres per inch and per foot, with their squares and cubes; transformUnit divides by
	 * these when the unit is feet, feet-inches or inches.
	 */
	private static final float INCH = 25.4f;
	private static final float INCH_POW_2 = 645.16f;
	private static final float INCH_POW_3 = 16387.062f;
	private static final float FEET = 304.8f;
	private static final float FEET_POW_2 = 92903.03f;
	private static final float FEET_POW_3 = 2.8316842E07f;

	/**
	 * Multipliers applied to raw area and volume values before they are divided by the squared or
	 * cubed constants above.
	 */
	private static final int SCALE_POW_2 = 1000000;
	private static final int SCALE = 1000;

	/**
	 * Codes passed as parse's unit argument; FEET and FTIN convert identically, and any other code
	 * leaves values unscaled.
	 */
	public static final int UNIT_TYPE_M = 0x1000;
	public static final int UNIT_TYPE_FEET = 0x1001;
	public static final int UNIT_TYPE_INCH = 0x1002;
	public static final int UNIT_TYPE_FTIN = 0x1003;

	/**
	 * Set at the start of every parse call and read by all the per-kind methods and by
	 * transformUnit.
	 */
	private static ScdListItem mItem;
	private static int mUnitType;

	// 用来显示时间
	private static String DATAFORMAT = "%d-%d-%d %d:%d:%d";

	// 用来显示测量值的格式化显示
	private static DecimalFormat mFormater = new DecimalFormat("0.000");

	/**
	 * Data needs at least 8 bytes, or extractDateTime throws ArrayIndexOutOfBoundsException. In
	 * the payload, a value whose start lies past the end throws from Arrays.copyOfRange. A value
	 * that is only partly present has its missing bytes padded with zeros.
	 */
	public static ScdListItem parse(byte[] data, int unit) {
		mItem = new ScdListItem();
		mUnitType = unit;
		// The mask yields 0 to 255, so a first byte above 0x7F does not become a negative kind.
		mItem.type = data[0] & 0xFF;
		// Runs before the switch, so date_time is filled even for kinds the switch does not know.
		extractDateTime(data);

		// Each case passes only the payload, so every parser reads its values from offset 0.
		switch (mItem.type) {
		case TYPE_LENGTH:
			parseLength(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_CONTINUE:
			parseContinue(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_LOFT:
			parseLoft(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_DELAY:
			parseDelay(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_AREA:
			parseArea(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_VOLUME:
			parseVolume(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_GOUGU:
			parseGouGu(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_GOUGU2:
			parseGouGu2(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_ANGLE:
			parseAngle(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_LEVEL:
			parseLevel(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_VERTICAL:
			parseVertical(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_TRIANGLE:
			parseTriangle(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_LENGTH_PLUS:
			parseLengthPlus(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_LENGTH_MINUS:
			parseLengthMinus(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_AREA_PLUS:
			parseAreaPlus(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_AREA_MINUS:
			parseAreaMinus(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_VOLUME_PLUS:
			parseVolumePlus(Arrays.copyOfRange(data, 8, data.length));
			break;
		case TYPE_VOLUME_MINUS:
			parseVolumeMinus(Arrays.copyOfRange(data, 8, data.length));
			break;
		// For an unknown kind, result and data1 to data3 stay Java null, not the "null" string
		// used for unused slots.
		default:
			break;
		}
		return mItem;
	}

	/**
	 * Same layout and scaling as the plus variant, so nothing here tells the two apart beyond
	 * mItem.type.
	 */
	private static void parseVolumeMinus(byte[] results) {
		parseVolumePlus(results);
	}

	/**
	 * Three values, all scaled as volumes.
	 */
	private static void parseVolumePlus(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));

		result = transformUnit(result, DATA_TYPE_VOLUME);
		data1 = transformUnit(data1, DATA_TYPE_VOLUME);
		data2 = transformUnit(data2, DATA_TYPE_VOLUME);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		// The literal string "null" marks a slot this kind does not use.
		mItem.data3 = "null";
	}

	/**
	 * Same layout and scaling as the plus variant.
	 */
	private static void parseAreaMinus(byte[] results) {
		parseAreaPlus(results);

	}

	/**
	 * Three values, all scaled as areas.
	 */
	private static void parseAreaPlus(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));

		result = transformUnit(result, DATA_TYPE_AREA);
		data1 = transformUnit(data1, DATA_TYPE_AREA);
		data2 = transformUnit(data2, DATA_TYPE_AREA);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
	}

	/**
	 * Same layout and scaling as the plus variant.
	 */
	private static void parseLengthMinus(byte[] results) {
		parseLengthPlus(results);
	}

	/**
	 * Three values, all scaled as lengths.
	 */
	private static void parseLengthPlus(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
	}

	/**
	 * The result is scaled as an area, and the other three values as lengths.
	 */
	private static void parseTriangle(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));

		result = transformUnit(result, DATA_TYPE_AREA);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * Three lengths, with the fourth value scaled as an angle, which means divided by 10 in every
	 * unit system.
	 */
	private static void parseVertical(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_DEGREES);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * Same layout as parseVertical: three lengths and an angle in data3.
	 */
	private static void parseLevel(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));
		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_DEGREES);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);

	}

	/**
	 * Two values: a length result and an angle in data1.
	 */
	private static void parseAngle(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_DEGREES);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = "null";
		mItem.data3 = "null";

	}

	/**
	 * Four values, all scaled as lengths.
	 */
	private static void parseGouGu2(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * The conversions run out of order but are independent of one another; here data1 is the angle
	 * and the other three are lengths.
	 */
	private static void parseGouGu(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_DEGREES);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * The result is scaled as a volume and the three data values as lengths.
	 */
	private static void parseVolume(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));

		result = transformUnit(result, DATA_TYPE_VOLUME);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * The result is scaled as an area and the three data values as lengths.
	 */
	private static void parseArea(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));

		result = transformUnit(result, DATA_TYPE_AREA);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);
		data3 = transformUnit(data3, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * A single length, like parseLength.
	 */
	private static void parseDelay(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));

		result = transformUnit(result, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = "null";
		mItem.data2 = "null";
		mItem.data3 = "null";
	}

	/**
	 * Three values, all scaled as lengths.
	 */
	private static void parseLoft(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
	}

	/**
	 * Three values, all scaled as lengths.
	 */
	private static void parseContinue(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		data1 = transformUnit(data1, DATA_TYPE_NORMAL);
		data2 = transformUnit(data2, DATA_TYPE_NORMAL);

		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
	}

	/**
	 * A single length; the other slots are marked unused.
	 */
	private static void parseLength(byte[] results) {
		float result = extractResult(Arrays.copyOfRange(results, 0, 4));

		result = transformUnit(result, DATA_TYPE_NORMAL);
		mItem.result = mFormater.format(result);
		mItem.data1 = "null";
		mItem.data2 = "null";
		mItem.data3 = "null";
	}

	// ------------------数据提取，单位转换，时间提取的私有方法-----------------------------

	/**
	 * 取蓝牙数据包package中的测量数据（小端序4字节）
	 */
	private static int extractResult(byte[] result) {
		// Little-endian: bytes 10 27 00 00 (hex) give 0x2710 = 10000. A high byte of 0x80 or more
		// makes the int negative. Callers store the result in a float, so magnitudes above 2^24
		// can lose their lowest digits.
		return (result[3] & 0xff) << 24 | (result[2] & 0xff) << 16
				| (result[1] & 0xff) << 8 | (result[0] & 0xff);
	}

	/**
	 * 根据设备的计量单位，将不同的计量形式的数据转换成统一的小数格式.其中result可能会有
	 * 单位（result/SCALE）和面积（result/SCALE_POW_2）的格式
	 * 
	 * @param original
	 *            设备返回的原始数据
	 * @return 转换后的小数
	 */
	private static float transformUnit(float original, int type) {
		// With metres, angles are divided by 10 and every other dimension by 1000. A raw length
		// 1234 becomes 1.234, and a raw angle 455 becomes 45.5.
		if (mUnitType == UNIT_TYPE_M) {
			if (type == DATA_TYPE_DEGREES)
				original /= 10;
			else
				original /= SCALE;
		} else if (mUnitType == UNIT_TYPE_FEET || mUnitType == UNIT_TYPE_FTIN) {
			// With feet, raw length 3048 gives 3048/304.8 = 10.0. Raw area 1000 gives
			// 1000*1000/92903.03 ≈ 10.764, and raw volume 1000 gives 1000*1000000/28316842 ≈
			// 35.315.
			if (type == DATA_TYPE_AREA)
				original = original * SCALE / FEET_POW_2;
			else if (type == DATA_TYPE_VOLUME)
				original = original * SCALE_POW_2 / FEET_POW_3;
			else if (type == DATA_TYPE_NORMAL)
				original = original / FEET;
			else
				original /= 10;
		} else if (mUnitType == UNIT_TYPE_INCH) {
			// With inches, raw length 254 gives 10.0, and raw area 1000 gives 1000*1000/645.16 ≈
			// 1550.003.
			if (type == DATA_TYPE_AREA)
				original = original * SCALE / INCH_POW_2;
			else if (type == DATA_TYPE_VOLUME)
				original = original * SCALE_POW_2 / INCH_POW_3;
			else if (type == DATA_TYPE_NORMAL)
				original /= INCH;
			else
				original /= 10;
		}
		// For an unrecognised unit code, the value returns unchanged.
		return original;
	}

	/**
	 * 根据package中的日期数据计算测量的具体时间，格式为： 年-月-日 小时:分钟:秒
	 */
	private static void extractDateTime(byte[] data) {
		// 日期
		int date = (data[5] & 0xff) << 8 | (data[4] & 0xff);
		// The 16-bit date packs the year in bits 9 to 14 (stored 20 higher), the month in bits 5
		// to 8 and the day in bits 0 to 4. A year field of 30 prints as 10.
		int year = ((date >> 9) & 0x3F) - 20;
		int month = (date >> 5) & 0xF;
		int day = date & 0x1F;

		// 时间
		int time = (data[7] & 0xff) << 8 | (data[6] & 0xff);
		// The time packs the hour in bits 11 to 15, the minute in bits 5 to 10 and half the second
		// in bits 0 to 4. For example, 28074 = 13<<11 | 45<<5 | 10 gives 13:45:20.
		int hour = (time >> 11) & 0x1F;
		int minute = (time >> 5) & 0x3F;
		// Seconds are stored in 2-second steps, so only even seconds appear.
		int second = (time & 0x1F) << 1;
		// %d does no zero padding, so a minute of 5 prints as "5", not "05".
		mItem.date_time = String.format(DATAFORMAT, year, month, day, hour,
				minute, second);
	}

	/**
	 * Result record; parse sets type, date_time and the four strings but never id.
	 */
	public static class ScdListItem {
		/**
		 * Each string is a value formatted to three decimals, or "null" when the kind leaves that
		 * slot unused.
		 */
		public String result;
		public String data1;
		public String data2;
		public String data3;
		public int type, id;
		public String date_time;
	}

}
