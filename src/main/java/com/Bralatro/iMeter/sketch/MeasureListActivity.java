/*
 * Shows the measurement rows stored for one sketch as a list and lets each row be edited in a
 * dialog. onCreate narrows the query to the sketch id passed in the intent, and onStart reloads
 * the adapter from the database each time the screen becomes visible. A confirmed edit writes to
 * two tables and to the in-memory row at once. The mInfoChange flag is set after a saved edit, so
 * leaving through the Done button or the logo then sends the "action.refreshData" broadcast;
 * leaving without an edit sends nothing.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.adapter.MeasureListAdapter;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.HashMap;

public class MeasureListActivity extends ListActivity {

	private MeasureListAdapter dataListAdapter;
	private DBOpenHelper dbOpenHelp;
	/**
	 * Base query; onCreate appends a sketch_id filter, and every later read uses this text with
	 * execSqlArgs.
	 */
	private String execSql = "select * from sketchDataInfoTable";
	private String[] execSqlArgs;
	private boolean mInfoChange;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_measure_data);
		dataListAdapter = new MeasureListAdapter(this);
		dbOpenHelp = new DBOpenHelper(this);

		String id = getIntent().getStringExtra("sketchid");
		Trace.i("measurelistactivity sketchid==========" + id);
		// Appended in onCreate rather than onStart, so the where clause is added once per instance
		// even though onStart runs the query on every return to the screen.
		execSql = execSql + " where sketch_id = ?";
		// String.valueOf turns a missing "sketchid" extra into the text "null", and that text is
		// what the query binds.
		execSqlArgs = new String[] { String.valueOf(id) };

		TextView tutorial = (TextView) findViewById(R.id.tutorial);
		tutorial.setVisibility(View.GONE);
		TextView tutorial_center = (TextView) findViewById(R.id.tutorial_center);
		tutorial_center.setVisibility(View.VISIBLE);
		tutorial_center.setText(R.string.data_list);

		Button listDone = (Button) findViewById(R.id.listDone);
		listDone.setVisibility(View.VISIBLE);
		listDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both exit paths share this check: the broadcast happens only if at least one
				// dialog edit was saved while the screen was open.
				if (mInfoChange) {
					Intent i = new Intent();
					i.setAction("action.refreshData");
					sendBroadcast(i);
				}
				finish();
			}
		});

		TextView logo = (TextView) findViewById(R.id.logo_id);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInfoChange) {
					Intent i = new Intent();
					i.setAction("action.refreshData");
					sendBroadcast(i);
				}
				finish();
			}
		});
		TextView youku = (TextView) findViewById(R.id.youku);
		youku.setVisibility(View.GONE);
		TextView done = (TextView) findViewById(R.id.done);
		done.setVisibility(View.GONE);
		View view = findViewById(R.id.view1);
		view.setVisibility(View.GONE);
	}
	/**
	 * Runs on each visit, so the adapter is emptied first; without the clear, returning from
	 * another screen would append a second copy of every row.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setListAdapter(dataListAdapter);

		if (!dataListAdapter.isEmpty()) {
			Trace.i("dataListAdapter is not empty");
			dataListAdapter.clear();
			dataListAdapter.notifyDataSetChanged();
		}

		// Used only to test for rows. getCusorDataList opens its own cursor for the same query, so
		// when the count is zero nothing is added and the list stays empty.
		Cursor cursor = dbOpenHelp.getDB().rawQuery(execSql, execSqlArgs);
		if (cursor.getCount() != 0) {
			getCusorDataList();
		}
		cursor.close();
	}

	/**
	 * Turns each row into a string map keyed by the names the adapter and the edit dialog read
	 * back. Columns are taken by position from select *, so the table's column order decides which
	 * value lands under each key: 0 id, 2 sketch_id, 3 line_id, 4 item_name, 5 description, 6
	 * measure_data, 7 the value stored as "inlince".
	 */
	public void getCusorDataList() {
		Cursor cursor = dbOpenHelp.getDB().rawQuery(execSql, execSqlArgs);
		while (cursor.moveToNext()) {
			HashMap<String, String> dataArrayList = new HashMap<String, String>();

			int id = cursor.getInt(0);
			Trace.i("measurelistactivity id======" + id);

			String sketch_id = cursor.getString(2);

			String item_name = cursor.getString(4);
			Trace.i("measurelistactivity item_name======" + item_name);

			String description = cursor.getString(5);
			Trace.i("measurelistactivity description======" + description);

			String measure_data = cursor.getString(6);
			Trace.i("measurelistactivity measure_data======" + measure_data);

			String inlince = cursor.getString(7);
			Trace.i("measurelistactivity inlince======" + inlince);
			
			String line_id = cursor.getString(3);
			Trace.i("measurelistactivity line_id======" + line_id);
			
			// A null length, description or slope becomes an empty string. item_name and sketch_id
			// instead pass through String.valueOf and become the text "null" when absent, which
			// the dialog later screens out.
			if(measure_data == null) {
				measure_data = "";
			}
			
			if(description == null) {
				description = "";
			}
			
			if(inlince == null) {
				inlince = "";
			}

			dataArrayList.put("id", String.valueOf(id));
			dataArrayList.put("sketch_id", String.valueOf(sketch_id));
			dataArrayList.put("measure_name", String.valueOf(item_name));
			dataArrayList.put("description", String.valueOf(description));
			dataArrayList.put("measure_data", String.valueOf(measure_data));
			dataArrayList.put("inlince", String.valueOf(inlince));
			dataArrayList.put("line_id", line_id);

			dataListAdapter.addDataList(dataArrayList);
			dataListAdapter.notifyDataSetChanged();
		}
		cursor.close();
	}

	protected void onDestroy() {
		super.onDestroy();
		dataListAdapter.clear();
	}

	/**
	 * Opens an edit dialog for the clicked row; nothing happens when the adapter returns no map
	 * for that position.
	 */
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		Trace.i("onListItemClick position====" + position);
		final HashMap<String, String> data = dataListAdapter.getHashMap(position);

		if (data != null) {
			final String vid = data.get("id");
			Trace.i("onListItemClick id ======" + vid);
			
			final String ids = data.get("sketch_id");
			Trace.i("onListItemClick id ======" + ids);

			final String line_id = data.get("line_id");
			Trace.i("onListItemClick line_id ======" + line_id);
			
			String name = data.get("measure_name");
			Trace.i("onListItemClick measure_name ======" + name);

			String length = data.get("measure_data");
			Trace.i("onListItemClick length ======" + length);

			String gradient = data.get("inlince");
			Trace.i("onListItemClick gradient ======" + gradient);

			String description = data.get("description");
			Trace.i("onListItemClick description ======" + description);
			
			final Dialog d = new Dialog(this);
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.dl_line_edit);
			final EditText lineEditName = (EditText) d.findViewById(R.id.lineEditName);
			final EditText lineEditLength = (EditText) d.findViewById(R.id.lineEditLength);
			final EditText lineEditGradient = (EditText) d.findViewById(R.id.lineEditGradient);
			final EditText lineEditDescription = (EditText) d.findViewById(R.id.lineEditDescription);
			// Skips the literal text "null", so a missing name shows as an empty field rather than
			// the word. For example, an item_name of null is stored as "null" and leaves
			// lineEditName blank.
			if(!"null".equals(name)) {
				lineEditName.setText(name);
			}if(!"null".equals(length)) {
				lineEditLength.setText(length);
			}if(!"null".equals(gradient)) {
				lineEditGradient.setText(gradient);
			}if(!"null".equals(description)) {
				lineEditDescription.setText(description);
			}
			
			Button button1 = (Button) d.findViewById(R.id.lineEditCancel);
			Button button2 = (Button) d.findViewById(R.id.lineEditOk);
			button1.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					d.dismiss();
				}
			});
			
			// Saving writes the four fields to sketchDataInfoTable and the length to
			// lineInfoTable, both matched on the row's line_id and sketch_id. It then updates the
			// shown row without querying again.
			button2.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String lineName = lineEditName.getText().toString();
					String lineLength = lineEditLength.getText().toString();
					String lineGradient = lineEditGradient.getText().toString();
					String lineDescription = lineEditDescription.getText().toString();
					
					ContentValues values = new ContentValues();
					values.put("item_name", lineName);
					values.put("measure_data", lineLength);
					values.put("gradient", lineGradient);
					values.put("description", lineDescription);
					Trace.i("before dbOpenHelp.getDb");
					
					SQLiteDatabase db = dbOpenHelp.getDB();
					Trace.i("db=====" + db.toString());
					Trace.i("line_id=====" + line_id);
					Trace.i("ids=====" + ids);
					String[] whereArgs = new String[] { String.valueOf(line_id), String.valueOf(ids) };
					// The row count from update is not checked. A pair that matches no rows
					// changes nothing in the database, yet the list still shows the typed values.
					db.update("sketchDataInfoTable", values, "line_id=? and sketch_id=?", whereArgs);
					
					ContentValues values2 = new ContentValues();
					values2.put("length", lineLength);
					// The same whereArgs select the line in both tables, so the edited length
					// lands in the detail row and in the line row alike.
					db.update("lineInfoTable", values2, "line_id=? and sketch_id=?", whereArgs);
					Trace.i("after dbopenhelp.getdb");
					data.put("id", String.valueOf(vid));
					data.put("sketch_id", String.valueOf(ids));
					data.put("measure_name", String.valueOf(lineName));
					data.put("description", String.valueOf(lineDescription));
					data.put("measure_data", String.valueOf(lineLength));
					data.put("inlince", String.valueOf(lineGradient));
					data.put("line_id", line_id);
					// The map is rewritten with the same keys getCusorDataList builds, so the
					// adapter and a later click read it the same way.
					dataListAdapter.updateDataListIndex(data, position);
					dataListAdapter.notifyDataSetChanged();
					d.dismiss();
					
					// Set after the writes, so the next exit through Done or the logo broadcasts a
					// refresh.
					mInfoChange = true;
				}
			});
			d.show();
		}
	}

}
