/*
 * Creates and opens the SQLite database bralatro.db at schema version 3 and exposes it two ways.
 * Built with a Context, it is a plain helper whose execSQL and rawQuery pass straight through to
 * the open database. Run as a ContentProvider, its query maps content URIs onto the sketch, line
 * and sketch-data tables. The Context constructor and the provider's onCreate both open a writable
 * database through the inner SQLiteOpenHelper, which creates or upgrades dataInfoTable, and then
 * run the three CREATE TABLE IF NOT EXISTS statements. The UriMatcher built in the static block is
 * shared by getType and query.
 */
package com.Bralatro.iMeter.sketch.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DBOpenHelper extends ContentProvider
{

	private static final String TAG = "DBOpenHelper";
	private DBHelper dbHelper;
	/**
	 * Writable handle opened by the Context constructor or by onCreate; getDB, execSQL and
	 * rawQuery all use it, so one of those must have run first.
	 */
	private SQLiteDatabase db;

	private final Context cx;

	private static final String DATABASE_NAME = "bralatro.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
	 * next open; onUpgrade only has branches for targets 2 and 3.
	 */
	private static final int DBVERSION = 3;

	/**
	 * Current shape of dataInfoTable, including the time and unit_type columns that onUpgrade adds
	 * to older databases; it runs only from DBHelper.onCreate, on a brand-new database file.
	 */
	private static final String createSql = "CREATE TABLE IF NOT EXISTS dataInfoTable ("
			+ "id integer primary key autoincrement, "
			+ "name_type varchar(20), "
			+ "all_length varchar(20), "
			+ "length1 varchar(20), "
			+ "length2 varchar(20), "
			+ "length3 varchar(20), "
			+ "tag varchar(5), " + "time varchar(50),"+"unit_type vatchar(10) );";

	/************************************************/
	// 自有数据处理所需***********************************/
	private static final String createSketchTableSql = "CREATE TABLE IF NOT EXISTS sketchInfoTable ("
			+ "id integer primary key autoincrement, "
			+ "sketch_id varchar(20),"
			+ "sketch_name varchar(20), "
			+ "bmp_url varchar(100),"
			+ "chosen varchar(20));";

	private static final String createLineTableSql = "CREATE TABLE IF NOT EXISTS lineInfoTable ("
			+ "id integer primary key autoincrement, "
			+ "line_id varchar(20),"
			+ "sketch_id varchar(20), "
			+ "start_x varchar(20), "
			+ "start_y varchar(20), "
			+ "end_x varchar(20), "
			+ "end_y varchar(20), "
			+ "length varchar(20) );";

	private static final String createSketchDataTableSql = "CREATE TABLE IF NOT EXISTS sketchDataInfoTable ("
			+ "id integer primary key autoincrement, "
			+ "data_id varchar(20),"
			+ "sketch_id varchar(20), "
			+ "line_id varchar(20),"
			+ "item_name varchar(20),"
			+ "description varchar(200),"
			+ "measure_data varchar(20),"
			+ "gradient varchar(20));";

	public DBOpenHelper(Context cx)
	{
		this.cx = cx;
		dbHelper = new DBHelper(cx);

		// getWritableDatabase creates the file or runs onCreate or onUpgrade as needed before
		// returning, so dataInfoTable is at version 3 when the statements below run.
		db = dbHelper.getWritableDatabase();
		System.out.println("create table!!");
		
		// IF NOT EXISTS makes these three statements no-ops after the first run, so building this
		// helper again leaves existing tables and rows untouched.
		db.execSQL(createLineTableSql);
		db.execSQL(createSketchTableSql);
		db.execSQL(createSketchDataTableSql);
	}

	public SQLiteDatabase getDB()
	{
		return db;
	}

	/**
	 * Each bindArgs entry fills one ? placeholder in the statement, in order.
	 */
	public void execSQL(String sql, Object[] bindArgs)
	{
		db.execSQL(sql, bindArgs);
	}

	/**
	 * Returns an open cursor on the shared handle, which the caller must close; selectionArgs fill
	 * ? placeholders as strings.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return db.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql)
	{
		db.execSQL(sql);
	}

	private class DBHelper extends SQLiteOpenHelper
	{

		public DBHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DBVERSION);
		}

		/**
		 * Runs only when bralatro.db does not exist yet; sketchInfoTable and sketchDataInfoTable
		 * come from the outer class's IF NOT EXISTS calls instead.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(createSql);
			
			db.execSQL(createLineTableSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Branches on the target version and adds only the columns that the stored version
			// lacks.
			if (newVersion > oldVersion)
			{
				String first_alter_sql = null;
				String second_alter_sql = null;

				switch (newVersion)
				{

				// Taken only when the target version is 2; from version 1 this adds the time
				// column.
				case 2:
					if (true)
					{
						first_alter_sql = "ALTER TABLE dataInfoTable add COLUMN time VARCHAR(50)";
						db.execSQL(first_alter_sql);
					}
					break;
				// Example: a database stored at version 1 and opened at 3 gets time and then
				// unit_type, with existing rows reading unit_type as 'm'; one stored at version 2
				// already has time and only gets unit_type.
				case 3:
					if (oldVersion == 1)
					{
						first_alter_sql = "ALTER TABLE dataInfoTable add COLUMN time VARCHAR(50)";
						second_alter_sql = "ALTER TABLE dataInfoTable add COLUMN unit_type VARCHAR(10) DEFAULT 'm'";
						db.execSQL(first_alter_sql);
						db.execSQL(second_alter_sql);
					}
					else if (oldVersion == 2)
					{
						second_alter_sql = "ALTER TABLE dataInfoTable add COLUMN unit_type VARCHAR(10) DEFAULT 'm'";
						db.execSQL(second_alter_sql);
					}
				}
			}
		}

	}

	/************************************************
	 * 自有数据处理所需
	 **********************************************/

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int CODE_SKETCH_INFO_TABLE = 0;
	private static final int CODE_SKETCH_INFO_TABLE_ID = 1;

	private static final int CODE_LINE_INFO_TABLE = 2;
	private static final int CODE_LINE_INFO_TABLE_ID = 3;

	private static final int CODE_SKETCH_DATA_INFO_TABLE = 4;
	private static final int CODE_SKETCH_DATA_INFO_TABLE_ID = 5;

	/**
	 * No-argument constructor for the system to instantiate the provider; the database is opened
	 * later, in onCreate.
	 */
	public DBOpenHelper()
	{
		cx = this.getContext();
	}

	/**
	 * Registers six routes under authority com.Bralatro.iMeter.sketch; # matches only a numeric
	 * segment, so lineInfoTable/12 matches but lineInfoTable/abc gives NO_MATCH.
	 */
	static
	{

		sUriMatcher.addURI("com.Bralatro.iMeter.sketch", "sketchInfoTable", CODE_SKETCH_INFO_TABLE);

		sUriMatcher.addURI("com.Bralatro.iMeter.sketch", "sketchInfoTable/#", CODE_SKETCH_INFO_TABLE_ID);

		sUriMatcher.addURI("com.Bralatro.iMeter.sketch", "lineInfoTable", CODE_LINE_INFO_TABLE);

		sUriMatcher.addURI("com.Bralatro.iMeter.sketch", "lineInfoTable/#", CODE_LINE_INFO_TABLE_ID);

		sUriMatcher.addURI("com.Bralatro.iMeter.sketch", "sketchDataInfoTable", CODE_SKETCH_DATA_INFO_TABLE);

		sUriMatcher.addURI("com.Bralatro.iMeter.sketch", "sketchDataInfoTable/#", CODE_SKETCH_DATA_INFO_TABLE_ID);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	/**
	 * Table URIs give a dir MIME type and table/number URIs give an item type, e.g.
	 * sketchInfoTable/5 gives the item type; any other URI throws IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri)
	{
		String type = null;

		switch (sUriMatcher.match(uri))
		{
		case CODE_SKETCH_INFO_TABLE:
			type = "vnd.android.cursor.dir/vnd.com.Bralatro.iMeter.sketch.SketchInfoTable";
			break;

		case CODE_SKETCH_INFO_TABLE_ID:
			type = "vnd.android.cursor.item/vnd.com.Bralatro.iMeter.sketch.SketchInfoTable";
			break;

		case CODE_LINE_INFO_TABLE:
			type = "vnd.android.cursor.dir/vnd.com.Bralatro.iMeter.sketch.lineInfoTable";
			break;

		case CODE_LINE_INFO_TABLE_ID:
			type = "vnd.android.cursor.item/vnd.com.Bralatro.iMeter.sketch.lineInfoTable";
			break;

		case CODE_SKETCH_DATA_INFO_TABLE:
			type = "vnd.android.cursor.dir/vnd.com.Bralatro.iMeter.sketch.sketchDataInfoTable";
			break;

		case CODE_SKETCH_DATA_INFO_TABLE_ID:
			type = "vnd.android.cursor.item/vnd.com.Bralatro.iMeter.sketch.sketchDataInfoTable";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);

		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{

		dbHelper = new DBHelper(getContext());
		db = dbHelper.getWritableDatabase();
		
		db.execSQL(createLineTableSql);
		db.execSQL(createSketchTableSql);
		db.execSQL(createSketchDataTableSql);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode has the builder validate the caller's selection before it is combined with
		// any id filter appended below.
		qb.setStrict(true);

		switch (sUriMatcher.match(uri))
		{

		case CODE_SKETCH_INFO_TABLE:
			qb.setTables("sketchInfoTable");

			break;

		// For table/number URIs the number is path segment 1, quoted by appendWhereEscapeString;
		// e.g. sketchInfoTable/4 adds sketch_id='4', which is ANDed with the caller's selection.
		case CODE_SKETCH_INFO_TABLE_ID:
			qb.setTables("sketchInfoTable");

			qb.appendWhere("sketch_id=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));

			break;

		case CODE_LINE_INFO_TABLE:
			qb.setTables("lineInfoTable");

			break;

		case CODE_LINE_INFO_TABLE_ID:
			qb.setTables("lineInfoTable");

			qb.appendWhere("line_id=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));

			break;

		case CODE_SKETCH_DATA_INFO_TABLE:
			qb.setTables("sketchDataInfoTable");

			break;

		// This route filters on sketch_id, not data_id, so the number selects every data row of
		// that sketch.
		case CODE_SKETCH_DATA_INFO_TABLE_ID:
			qb.setTables("sketchDataInfoTable");

			qb.appendWhere("sketch_id=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));

			break;

		}

		// This local handle shadows the field and is fetched from the helper on each query.
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
		// Lets observers registered on this URI through the ContentResolver be told when its data
		// changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
