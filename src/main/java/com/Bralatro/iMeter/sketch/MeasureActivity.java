/*
 * Runs the measuring screen: readings from a Bluetooth LE distance meter are decoded, shown in a
 * draggable text view and drawn onto a sketch pad, and sketches are stored in SQLite. Packets
 * arrive through userCallback, are decoded into mReceivedData and turned into display text by
 * updateUiObject, mostly on the UI thread. The sketchInfoTable rows, the pad's sketch list and the
 * sketchInfo field share a "chosen" flag that marks the current sketch. Request codes 0, 1, 10, 20
 * and 30 chain the device picker, Bluetooth enabling, background choice, gallery and camera
 * through onActivityResult. Background pictures are scaled to the pad, saved per sketch id, and a
 * sketch can be exported as a PDF.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.bean.SketchDataInfo;
import com.Bralatro.iMeter.sketch.bean.SketchInfo;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.interfaces.ISketchPadCallback;
import com.Bralatro.iMeter.sketch.util.ACSUtility;
import com.Bralatro.iMeter.sketch.util.BitmapUtil;
import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.MeasureData;
import com.Bralatro.iMeter.sketch.util.PDFWriterDemo;
import com.Bralatro.iMeter.sketch.util.SketchXmlTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class MeasureActivity extends  Activity implements View.OnClickListener ,ISketchPadCallback {

	/**
	 * Request code for the system enable-Bluetooth screen; onActivityResult also uses 0 for the
	 * device picker and 10, 20, 30 for picture flows, so this must stay distinct from those.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	public static final int MESSAGE_STATE_CHANGE =1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String TOAST = "toast";

	/**
	 * Values of m_colorSelectorType: they decide whether the colour selector callbacks change the
	 * pen stroke or the pad background.
	 */
	private static final int SKETCHPAD_PEN_COLOR = 1;
	private static final int SKETCHPAD_BK_COLOR = 2;
	/**
	 * Result codes compared against the device picker's reply for request 0: 1 carries a chosen
	 * device, -1 means nothing was picked.
	 */
	private static final int RESULT_FIAL_CODE = -1;
	private static final int RESULT_SUCCESS_CODE = 1;

	/**
	 * Process-wide BLE helper; onCreate hands it userCallback, and every connect, write and close
	 * goes through it.
	 */
	private ACSUtility util;
	private ImageView image = null;
	/**
	 * Shows the latest reading; its touch listener lets the user drag the selected text onto the
	 * sketch pad.
	 */
	private MeasureData measure_text = null;
	private LinearLayout layout = null;
	/**
	 * Last decoded packet as text; written in didPackageReceived and classified by updateUiObject.
	 */
	private String	mReceivedData = "";
	/**
	 * Unit last reported by the meter, possibly with its trailing NUL; DataFormat uses it to
	 * convert bare numeric replies.
	 */
	private String 	mUnit = "m";
	private ACSUtility.blePort mSelectedPort;
	private ProgressDialog progressDialog_test;
	/**
	 * Mirrors the link state; seeded from the stored status in onCreate so an earlier connection
	 * still shows as open.
	 */
	private boolean isPortOpen = false;
	private BluetoothAdapter adapter;
	private BluetoothManager bluetoothManager;
	private String device_name;
	/**
	 * Only created when the phone supports BLE; onDestroy relies on its being null otherwise.
	 */
	private SketchXmlTools tools;
	

	public void setProject(boolean status){
		isD8Project = status;
	}

	private SketchPadView m_sketchPad = null;

	private ColorSelector m_penColorSelector = null;
	private ImageButton m_penBtn = null;
	private ImageButton mPenPress = null;
	private ImageButton m_clearBtn = null;
	private ImageButton m_undoBtn = null;
	private ImageButton m_redoBtn = null;
	private ImageButton m_saveBtn = null;
	private ImageButton m_loadBtn = null;
	private ImageButton m_pencolorBtn = null;
	private ImageButton m_bkcolorBtn = null;
	private ImageButton m_pensizeBtn = null;
	private ImageButton m_chooseBtn = null;
	

	/**
	 * Toggle state of the Bluetooth icon: initBluetoothMethod reads it to decide between
	 * connecting and disconnecting, and didClosePort reads it to choose its message.
	 */
	private boolean connectRequested = false;
	
	private int m_colorSelectorType = SKETCHPAD_PEN_COLOR;
	private ImageButton m_measureBtn = null;
	private DBOpenHelper dbOpenHelp;
	private Gallery gallery = null;
	/**
	 * Camera output file; set before request 30 is launched and read back when the capture
	 * returns.
	 */
	private Uri picOutPutUri = Uri.parse("");
	/**
	 * The sketch currently chosen; its id keys the background updates, the PDF export and the
	 * overview dialog.
	 */
	private SketchInfo sketchInfo;
	private ImageView deleteLine;
	private ImageView editLine;
	private ImageView gou;
	private boolean isD8Project = false;
	/**
	 * Sketch pad size in pixels, filled in by onWindowFocusChanged and zero before that; picture
	 * imports scale to it.
	 */
	int mWidth;
	int mHeight;
	
	
	/**
	 * Receives port events from ACSUtility; updates that touch views are posted to the UI thread
	 * with runOnUiThread.
	 */
	private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback(){

		@Override
		public void didFoundPort(ACSUtility.blePort port) {

		}

		@Override
		public void didOpenPort(ACSUtility.blePort port, Boolean success) {
			// The status is also stored through tools so a later onCreate restores it.
			isPortOpen = success;	
			tools.set_bluetooth_status(success);
			if(success){
				// The device name is saved as the remote address, later read back into
				// device_name.
				tools.set_remote_address(device_name);	
				Toast.makeText(MeasureActivity.this,getString(R.string.connetive)+device_name, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MeasureActivity.this,getString(R.string.conect_outtime),Toast.LENGTH_SHORT).show();
			}
			runOnUiThread(new Runnable() {
	            public void run() {	
	        		updateUiObject();
	            }
	        });
		}

		@Override
		public void didClosePort(ACSUtility.blePort port) {
			// The toast depends on connectRequested: still true shows the timeout message, false
			// the disconnect message.
			isPortOpen = false;
			tools.set_bluetooth_status(false);
			if(connectRequested){
				Toast.makeText(MeasureActivity.this,getString(R.string.conect_outtime),Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MeasureActivity.this, getString(R.string.disconnetive)+device_name,Toast.LENGTH_SHORT).show();	
			}			
			updateUiObject();	
		}

		@Override
		public void didFinishedEnumPorts() {

		}

		@Override
		public void heartbeatDebug() {

		}

		@Override
		public void didPackageReceived(ACSUtility.blePort port,
				byte[] packageToSend) {
			
			// Devices without "D8" in their name send text, which is taken as is.
			if(!device_name.contains("D8")){
				mReceivedData = new String(packageToSend);
			}else{  
				// D8 devices send "er" followed by a two-byte error code
				if(packageToSend[0] == 'e'&& packageToSend[1] == 'r' ){
					mReceivedData = "error";
					 // Error code is big-endian in bytes 2 and 3, each masked to 0..255; bytes
					 // 0x01 and 0x2C give 300, so the text becomes "error300.0".
					 float error_code = (packageToSend[2] & 0xff) << 8;
       				 error_code += packageToSend[3] & 0xff; 
       				 mReceivedData += String.valueOf(error_code);
				}else{
					// otherwise a big-endian four-byte length in millimetres
					float len = 0;
					// Bytes are signed in Java, so negatives get 256 added before shifting; +
					// binds tighter than <<. Bytes 00 00 05 DC give 0 + 0 + 1280 + (-36+256) =
					// 1500 mm.
					if (packageToSend[0] < 0) {
						len +=  (packageToSend[0]+256<<24);
					} else {
						len += packageToSend[0]<<24;
					}
					if (packageToSend[1] < 0) {
						len += (packageToSend[1]+256<<16);
					} else {
						len += packageToSend[1]<<16;
					}
					if (packageToSend[2] < 0) {
						len += (packageToSend[2]+256<<8);
					} else {
						len += packageToSend[2]<<8;
					}
					if (packageToSend[3] < 0) {
						len += (packageToSend[3]+256);
					} else {
						len += packageToSend[3];
					}
	                // Millimetres to metres: 1500 becomes 1.5 and the text "1.5m", which
	                // updateUiObject shows through its contains("m") branch.
	                len /= 1000.0f;
	                mReceivedData = String.valueOf(len);
	              	mReceivedData += "m";
				}
	        	  }
			

			Trace.i("接收数据为++++++++++++++++++"+mReceivedData);
			// The callback may run off the UI thread, so the view update is posted to it.
			runOnUiThread(new Runnable() {
		    public void run() {	
			updateUiObject();
		}});
					
			return ;
		}

		@Override
		public void didPackageSended(boolean bSuccess) {

		}

		@Override
		public void utilReadyForUse() {

		}

	};
	
	/**
	 * Classifies mReceivedData in a fixed order: error text is shown raw; an exact unit name
	 * ending in NUL is stored and answered with "dt" to ask for a distance; text with a unit is
	 * shown and sets mUnit; anything else is a bare number converted by DataFormat. The exact unit
	 * match must come before the contains() test, since "m\0" contains "m" and would otherwise be
	 * shown as a reading. When the port is closed the text is cleared and measuring is disabled.
	 */
	private void updateUiObject(){
		Trace.i("蓝牙是否连上++++++++++"+isPortOpen);
		if(isPortOpen){		
			// Closes the connecting dialog opened for request 0, whichever way the connection
			// ended.
			progressDialog_test.cancel();	
			image.setImageResource(R.drawable.bluetooth_a);
			image.setVisibility(View.VISIBLE);
			if (mReceivedData.contains("error")){
				measure_text.put(mReceivedData);
			} else if(mReceivedData.equals("feet\0") || mReceivedData.equals("m\0") || mReceivedData.equals("ftin\0")||mReceivedData.equals("inch\0")||mReceivedData.equals("mm\0")){
				mUnit = mReceivedData ;
				util.writePort("dt".getBytes());
						
			} else if(mReceivedData.contains("ft")||mReceivedData.contains("m")||mReceivedData.contains("in")||mReceivedData.contains("mm")){
				if (mReceivedData.contains("ft")){
					mUnit = "ft";
				} else if(mReceivedData.contains("in")){
					mUnit = "in";
					} else mUnit = "m";
				measure_text.put(mReceivedData);
			} else {				
				// An empty string is skipped because Double.valueOf throws on it.
				if (!"".equals(mReceivedData)){
					mReceivedData = DataFormat(mReceivedData, mUnit);  
				}
				
				String tmpUnit ;
				// mUnit still holds the long unit name with its NUL; contains() tolerates that and
				// maps it to the short suffix shown after the number.
				if(mUnit.contains("feet") || mUnit.contains("ftin")){
					tmpUnit = "ft";
				} else if(mUnit.contains("inch")){
					tmpUnit = "in";
				} else tmpUnit = "m";
				
				if(mReceivedData != null && !mReceivedData.isEmpty())
					measure_text.put(mReceivedData+tmpUnit);
			
					
			}

			m_measureBtn.setEnabled(true);
		}else{
			progressDialog_test.cancel();
			// Cleared so the next tap on the Bluetooth icon starts a new connection.
			connectRequested = false;
			image.setImageResource(R.drawable.bluetooth);
			image.setVisibility(View.VISIBLE);
			measure_text.setText("");

			m_measureBtn.setEnabled(false);
		}
	}

	/**
	 * Multiplies the reading by 1000 and divides by 304.8 for feet, 25.4 for inches or 1000 for
	 * metres; with no matching unit the result is 0. "1.5" with unit "feet\0" gives 1500/304.8 =
	 * 4.92125..., formatted "#.000" as "4.921". Values below 1 are cut to five characters instead
	 * of rounded: 0.123456 gives "0.123", while 0.5 stays "0.5".
	 */
	private String DataFormat(String receivedData, String unit) {
		double converted;
		double data_double = Double.valueOf(receivedData);
		data_double *= 1000;
		DecimalFormat doubleFormat = new DecimalFormat("#.000");

		if(unit.contains("feet") || unit.contains("ftin"))
			converted = data_double/304.8;
		else if(unit.contains("inch"))
			converted = data_double/25.4;
		else if(unit.contains("m"))
			converted = data_double/1000.0;
		else converted = 0;
		String text;
		if(converted<1){
			if((text = String.valueOf(converted)).length() >=6){
				text = text.substring(0, 5);
			}
			
		}else{
			text = doubleFormat.format(converted);
		}
		return text;
		
	}

	/**
	 * Order matters: layout and BLE helper first, then sketches are loaded from the database (or a
	 * first one created), buttons wired, and only if the phone has a BLE adapter is the connection
	 * state restored, the chosen sketch loaded and the refresh receiver registered; otherwise the
	 * activity finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		util = ACSUtility.getInstance();
		util.init(this.getApplicationContext(), userCallback);
		progressDialog_test = new ProgressDialog(this);
		bluetoothManager= (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter =bluetoothManager.getAdapter();
		
		m_sketchPad = (SketchPadView)findViewById(R.id.sketchpad);
		dbOpenHelp = new DBOpenHelper(this);
		m_sketchPad.setDbOpenHelp(dbOpenHelp);
		m_sketchPad.setDb(dbOpenHelp.getDB());
		
		String sql = "select * from sketchInfoTable";
		String sql1 = "select * from sketchInfoTable where chosen='true'";
	     
		// Columns 1 to 4 hold sketch id, name, picture path and the chosen flag stored as the text
		// "true" or "false".
		Cursor cr = dbOpenHelp.rawQuery(sql, null);
		int count = cr.getCount();
		System.out.println("count is====="+ count );
		if(count!=0){
			while (cr.moveToNext()){
				SketchInfo sketchInfo = new SketchInfo();
				sketchInfo.setSketchId(cr.getString(1));
				sketchInfo.setSketchName(cr.getString(2));
				sketchInfo.setBmpUrl(cr.getString(3));
				sketchInfo.setChosen(Boolean.parseBoolean(cr.getString(4)));
				m_sketchPad.getSketchList().add(sketchInfo);
			}
		}else{
			// An empty table means first use: createNewSketch inserts a chosen sketch and asks for
			// its name.
			createNewSketch();
		}
		cr.close();
	
		m_penColorSelector = (ColorSelector)findViewById(R.id.pencolorselector);
		// Done applies the colour to pen or background according to m_colorSelectorType; change
		// and cancel only touch the background, so it previews live and a cancel reapplies the
		// selector's current colour.
		m_penColorSelector.setCallback(new ColorSelector.ColorSelectorCallback(){
			@Override
			public void onColorSelectDone(ColorSelector sender) {
				int color = sender.getPenColor();
				switch(m_colorSelectorType){
				case SKETCHPAD_PEN_COLOR: m_sketchPad.setStrokeColor(color); break;
				case SKETCHPAD_BK_COLOR: m_sketchPad.setBkColor(color); break;
				}
			}
			@Override
			public void onColorSelectChange(ColorSelector sender) {
				int color = sender.getPenColor();
				switch(m_colorSelectorType){
				case SKETCHPAD_BK_COLOR: m_sketchPad.setBkColor(color); break;
				}
			}
			@Override
			public void onColorSelectCancel(ColorSelector sender) {
				int color = sender.getPenColor();
				switch(m_colorSelectorType){
				case SKETCHPAD_BK_COLOR: m_sketchPad.setBkColor(color); break;
				}
			}
		});

		m_penBtn = (ImageButton)findViewById(R.id.pen);
		mPenPress = (ImageButton)findViewById(R.id.penpress);
		m_clearBtn = (ImageButton)findViewById(R.id.clear);
		m_undoBtn = (ImageButton)findViewById(R.id.undo);
		m_measureBtn = (ImageButton)findViewById(R.id.measure);
		m_chooseBtn = (ImageButton)findViewById(R.id.choose);
		deleteLine = (ImageView)findViewById(R.id.lineDelete);
		editLine = (ImageView)findViewById(R.id.lineEdit);
		gou = (ImageView)findViewById(R.id.lineGou);
		
			deleteLine.setOnClickListener(this);
			editLine.setOnClickListener(this);
			m_penBtn.setOnClickListener(this);
			mPenPress.setOnClickListener(this);
			m_clearBtn.setOnClickListener(this);
			m_undoBtn.setOnClickListener(this);
			m_measureBtn.setOnClickListener(this);
			m_chooseBtn.setOnClickListener(this);
			gou.setOnClickListener(this);
			m_sketchPad.setCallback(this);
			// Measuring stays off until a port opens; updateUiObject and the restore step below
			// enable it.
			m_measureBtn.setEnabled(false);
			m_undoBtn.setEnabled(true);
		
		measure_text = (MeasureData) super.findViewById(R.id.editMeasure);
		layout = (LinearLayout) super.findViewById(R.id.text_bottom);
		m_sketchPad.setMeasure_text(measure_text);
		
		measure_text.setOnTouchListener(new measureOnTouch());
		measure_text.setOnDragListener(new measureOnDrag());
			
		// When the activity finishes here, tools stays null and no receiver is registered, which
		// onDestroy checks.
		if (adapter == null) {
			Toast.makeText(this, "手机不支持蓝牙",Toast.LENGTH_LONG).show();
			finish();
		} else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "手机不支持BLE设备",Toast.LENGTH_LONG).show();
			finish();
		} else {

		m_sketchPad.setMeasureActivity(this);
		tools = new SketchXmlTools(this);
		
		isPortOpen = tools.get_bluetooth_status();
		device_name = tools.get_remote_address();
		TextView tutortial = (TextView) findViewById(R.id.tutorial);
		ImageView overlayButton = (ImageView) findViewById(R.id.overlay);
		Spinner tutorialSpinner = (Spinner) findViewById(R.id.spinner);
		overlayButton.setVisibility(View.VISIBLE);
		tutorialSpinner.setVisibility(View.VISIBLE);
		
		Cursor cursor = null;
		String sketchName = "";
		String sketchId = "";
		String bmpUrl = "";
		// Only the row flagged chosen is read; with no such row the sketch gets empty id and name.
		cursor = dbOpenHelp.rawQuery(sql1, null);		
		if(cursor.moveToNext()){
			sketchName = cursor.getString(2);
			sketchId = cursor.getString(1);
			bmpUrl = cursor.getString(3);
		}
		cursor.close();
		sketchInfo = new SketchInfo();
		sketchInfo.setSketchId(sketchId);
		sketchInfo.setSketchName(sketchName);
		sketchInfo.setBmpUrl(bmpUrl);
		sketchInfo.setChosen(true);
		tutortial.setText(sketchName);
		m_sketchPad.setSketchId(sketchId);
		tutortial.setOnClickListener(this);
		overlayButton.setOnClickListener(this);

		TextView logo_tv = (TextView) findViewById(R.id.logo_id);
		logo_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeasureActivity.this.finish();
			}
		});
		TextView youkuButton =  (TextView) findViewById(R.id.youku);
		youkuButton.setVisibility(View.GONE);
		TextView mdone = (TextView)findViewById(R.id.done);
		mdone.setVisibility(View.GONE);
		
		View view = findViewById(R.id.view1);
		view.setVisibility(View.GONE);
		
		image = (ImageView)findViewById(R.id.blooth);
		image.setVisibility(View.VISIBLE);
		// With Bluetooth off the system enable screen is shown and its REQUEST_ENABLE_BT result
		// continues into initBluetoothMethod; otherwise the tap toggles the connection.
		image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(!adapter.isEnabled()){
					Trace.i("MeasureActivity+++++onClick++++++++蓝牙打开++++++++++");
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}else{
					initBluetoothMethod();
				}
			}
		});
		
		if(isPortOpen){	
			image.setImageResource(R.drawable.bluetooth_a);
			image.setVisibility(View.VISIBLE);
			m_measureBtn.setEnabled(true);
			// Marked as requested so the next tap on the icon disconnects instead of opening the
			// picker.
			connectRequested=true;
		}
		
		// Another screen can broadcast "action.refreshData" to make the pad redraw from the
		// database.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshData");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		}
	}

	public DBOpenHelper getDbOpenHelp() {
		return dbOpenHelp;
	}

	public void setDbOpenHelp(DBOpenHelper dbOpenHelp) {
		this.dbOpenHelp = dbOpenHelp;
	}
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action.refreshData")){
				m_sketchPad.firstDraw();
			}
		}
	};

	/**
	 * Request 0 returns the picked device, REQUEST_ENABLE_BT the enable answer, 20 the background
	 * choice (1 clear, 2 camera, 3 gallery), 10 a gallery picture and 30 a camera picture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		switch (requestCode) {
		case 0:
			if (resultCode ==RESULT_SUCCESS_CODE) {
				// Non-cancelable until didOpenPort or didClosePort leads to updateUiObject, which
				// cancels it.
				progressDialog_test.setMessage(getText(R.string.in_process).toString());
				progressDialog_test.setCancelable(false);
				progressDialog_test.show();
				Bundle b = data.getExtras();
				BluetoothDevice device = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				Trace.i("BloothActivity回传参数给MeasureActivity成功++++++++++++++++++名字为"+device.getName());			
				String address = device.getAddress();
				device_name = device.getName();
				Trace.i("获取蓝牙的设备的mac地址++++++MeasureActivity++++++++++++"+address);
				// blePort is an inner class of ACSUtility, so it is built on the util instance.
				mSelectedPort = util.new blePort(device);
				util.openPort(mSelectedPort);
				
			} else if (resultCode == RESULT_FIAL_CODE) {
				connectRequested=false;
				Toast.makeText(this, getString(R.string.no_device_selection),Toast.LENGTH_SHORT).show();					
			}
			break;
		
		case REQUEST_ENABLE_BT:
			if(resultCode == RESULT_OK){
				Toast.makeText(this, getString(R.string.open_bluetooth_success),Toast.LENGTH_SHORT).show();
				initBluetoothMethod();
			}else if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, getString(R.string.open_bluetooth_failed),Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 10:
	        if(RESULT_OK == resultCode) 
	        { 
	             try {  
	                 Uri datas = data.getData();
	                 String strFilePath = getStrokeFilePath()+".jpg";
	                 ContentResolver cr = MeasureActivity.this.getContentResolver();  
							 
	   		         // Two passes: the first reads only the size so inSampleSize can shrink the
	   		         // second decode toward the pad size.
	   		         BitmapFactory.Options options = new BitmapFactory.Options();
					 options.inJustDecodeBounds = true;
					 InputStream bounds = cr.openInputStream(datas);
					 BitmapFactory.decodeStream(bounds, null, options);
					 bounds.close();
					 options.inSampleSize  = calculateInSampleSize(options,mWidth,mHeight);
					 options.inJustDecodeBounds = false;
					  
         		     Bitmap bmp = null;
					 InputStream inputStream = null;
		         
					 inputStream = cr.openInputStream(datas);
					 bmp = BitmapFactory.decodeStream(inputStream, null, options);	
					 inputStream.close();
					 // Landscape pictures are turned upright before being stretched to the pad.
					 bmp = rotateIfNeeded(bmp);
					 if(bmp != null)
					 {
						 int width = bmp.getWidth();
						 int height = bmp.getHeight();
						 int newWidth = mWidth;
						 int newHeight = mHeight;
	
						 // Width and height scale separately, so the picture fills the pad exactly
						 // without keeping its aspect ratio: 1000x2000 onto 720x1280 scales by
						 // 0.72 and 0.64.
						 float scaleWidth = ((float) newWidth) / width;
						 float scaleHeight = ((float) newHeight) / height;
						 Matrix matrix = new Matrix();
						 matrix.postScale(scaleWidth, scaleHeight);
						 bmp = Bitmap
									.createBitmap(bmp, 0, 0, width, height, matrix, true);
						 // Saved as image/<sketch id>.jpg, replacing any earlier background of
						 // this sketch; the path is then stored in the list entry and the table
						 // row.
						 BitmapUtil.saveBitmapToSDCard(bmp,strFilePath);
						 ContentValues values = new ContentValues();
						 values.put("bmp_url", strFilePath);
						
						 String sketchId =sketchInfo.getSketchId();
							ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();
							int length = sketchList.size();
							int location = -1;
							// Finds the list position of the current sketch by id; it stays -1
							// when absent and the list is left unchanged.
							for(int i = 0; i < length; i++){
								if( sketchList.get(i).getSketchId().equals(sketchInfo.getSketchId())){
									location =i;
								}
							}
							sketchInfo.setBmpUrl(strFilePath);
						    if(location != -1){
						    	m_sketchPad.getSketchList().set(location,sketchInfo);
						    }
						    dbOpenHelp.getDB().update("sketchInfoTable", values,"sketch_id='" + sketchId + "'", null);
						 // Type 1 is set with a bitmap, type 0 (in case 20) with none.
						 m_sketchPad.setBackgroundtype(1);
						 m_sketchPad.setBkBitmap(bmp);		 
					 }
             } catch (Exception e)  
             { 
                 e.printStackTrace(); 
                 Trace.e("XX33异常+++++"+e.getMessage());             
            } 
        } 
        break;
  
        case 20:
     	   // Choice 1 clears the background path in list and table and redraws the pad without a
     	   // picture.
     	   if(1 == resultCode){
 			 ContentValues values = new ContentValues();
			 values.put("bmp_url", "");
			 String sketchId =sketchInfo.getSketchId();
				ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();
				int length = sketchList.size();
				int location = -1;
				for(int i = 0; i < length; i++){
					if( sketchList.get(i).getSketchId().equals(sketchInfo.getSketchId())){
						location =i;
					}
				}
				sketchInfo.setBmpUrl("");
			    if(location != -1){
			    	m_sketchPad.getSketchList().set(location,sketchInfo);
			    }
			    dbOpenHelp.getDB().update("sketchInfoTable", values,"sketch_id='" + sketchId + "'", null);
			 m_sketchPad.setBackgroundtype(0);
			 m_sketchPad.setBkBitmap(null);
			 m_sketchPad.redo();
     	}
    	if(2 == resultCode){
    		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		// The camera writes into this file; case 30 reads it back through picOutPutUri.
    		picOutPutUri  = Uri.fromFile(new File(getStrokeFilePath()+".jpg"));
    		Trace.i("picOutPutUri111==="+picOutPutUri);
    		i.putExtra(MediaStore.EXTRA_OUTPUT,picOutPutUri);
    		startActivityForResult(i, 30);	
    	}
    		 
    	   // Choice 3 opens a picture chooser whose result comes back as request 10.
    	   if(3==resultCode )
    	   {
    		   System.out.println("3");
    		   
    		  
    	        Intent i = new Intent();  
    	        
    	        i.setType("image/*");  
    	        i.setAction(Intent.ACTION_GET_CONTENT);
    	       
    	        Intent customChooserIntent = Intent.createChooser(i, "Pick an image");
    	        startActivityForResult(customChooserIntent, 10);
    	   }
    	   break ;

        // Same decode, rotate, scale and save steps as request 10, but the source is the file the
        // camera wrote.
        case 30:
                if (Activity.RESULT_OK == resultCode){
                try {
                ContentResolver cr = MeasureActivity.this.getContentResolver();  
                Trace.i("picOutPutUri====="+picOutPutUri.toString());
	   		
	   		    BitmapFactory.Options options = new BitmapFactory.Options();
				 options.inJustDecodeBounds = true;
				 InputStream bounds = cr.openInputStream(picOutPutUri);
				 BitmapFactory.decodeStream(bounds, null, options);
				 bounds.close();
				 options.inSampleSize  = calculateInSampleSize(options,mWidth,mHeight);
				 options.inJustDecodeBounds = false;
					  
             	 Bitmap bmp = null;
            	 InputStream inputStream = null;
            	 inputStream = cr.openInputStream(picOutPutUri);
            	 bmp =  BitmapFactory.decodeStream(inputStream, null, options)	;
            	 inputStream.close();
            	 bmp = rotateIfNeeded(bmp);
				 String strFilePath = getStrokeFilePath()+".jpg";
				 if(bmp != null)
				 {
					    int width = bmp.getWidth();
						int height = bmp.getHeight();
						int newWidth = mWidth;
						int newHeight = mHeight;
	
						float scaleWidth = ((float) newWidth) / width;
						float scaleHeight = ((float) newHeight) / height;
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						 bmp = Bitmap
									.createBitmap(bmp, 0, 0, width, height, matrix, true);
						 BitmapUtil.saveBitmapToSDCard(bmp,strFilePath);
						 ContentValues values = new ContentValues();
						 values.put("bmp_url", strFilePath);
						
						 String sketchId =sketchInfo.getSketchId();
							ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();
							int length = sketchList.size();
							int location = -1;
							for(int i = 0; i < length; i++){
								if( sketchList.get(i).getSketchId().equals(sketchInfo.getSketchId())){
									location =i;
								}
							}
							sketchInfo.setBmpUrl(strFilePath);
						    if(location != -1){
						    	m_sketchPad.getSketchList().set(location,sketchInfo);
						    }
						    dbOpenHelp.getDB().update("sketchInfoTable", values,"sketch_id='" + sketchId + "'", null);
						 m_sketchPad.setBackgroundtype(1);
						 m_sketchPad.setBkBitmap(bmp);
					 
				 }
        	
			  
        	} catch (Exception e)  
        	{ 
        		e.printStackTrace(); 
        		Trace.e("XX34异常+++++"+e.getMessage());           
        	}
                }
               }
       
		
	}
	/**
	 * Open and requested closes the port; not requested opens the device picker; requested but not
	 * yet open does nothing, so taps while connecting are ignored.
	 */
	private void initBluetoothMethod(){
		if(isPortOpen && connectRequested){
			Trace.i("点击关闭++++++++++++++");
			util.closePort();	
			connectRequested=false;
		}else if(!connectRequested){
			Trace.i("点击开启++++++++++++++");
			connectRequested = true;
			openBluetoothMethod();
		}		
	}	
	/**
	 * The picker answers as request 0 with the chosen device in its extras.
	 */
	private void openBluetoothMethod(){
		Trace.i("从存储中取出设备地址+++++MeasureActivity++get_remote_address()++++++" + tools.get_remote_address());
		Trace.i("准备跳进蓝牙搜索功能+++++++++++++++");
		Intent bloIntent = new Intent(MeasureActivity.this, BloothActivity.class);
		startActivityForResult(bloIntent,0);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
				finish();				
				return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Focus arrives after layout, so the pad's size is known here; imports and the overview rely
	 * on these values.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	 super.onWindowFocusChanged(hasFocus);
	   mWidth = m_sketchPad.getWidth();
	   mHeight = m_sketchPad.getHeight();
	   System.out.println("mWidth====="+mWidth);
	   System.out.println("mHeight====="+mHeight);
	}
	
	/**
	 * Picks the smaller of the rounded height and width ratios, so the decoded picture stays about
	 * as large as the request on at least one side. 4000 wide by 3000 high against 720x1280:
	 * round(3000/1280) = 2, round(4000/720) = 6, result 2. Returns 1 when the picture already
	 * fits.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {  
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;	 
  }

	/**
	 * Any stroke makes undo available again; onUndoClick turns it off when nothing is left.
	 */
	@Override
	public void onTouchDown(SketchPadView obj,MotionEvent event) {
		m_undoBtn.setEnabled(true);
	}

	@Override
	public void onTouchDown2(MeasureActivity measureActivity, MotionEvent event) {
	}	
	@Override
	public void onTouchUp(SketchPadView obj,MotionEvent event) {
	}
	@Override
	public void onDestroy(SketchPadView obj) { 
	}
	@Override
	public void onClick(View v) {
		// Pen and penpress share onPenClick, which tells them apart by id; tutorial and overlay
		// both open the overview.
		switch(v.getId()){
			case R.id.pen: 
			case R.id.penpress: onPenClick(v); break;
			case R.id.clear: onListClick(v); break;
			case R.id.measure: onMeasureClick(v); break;
			case R.id.undo: onUndoClick(v); break;
			case R.id.choose: 
						onChoosePictureClick(v);
						break;
			case R.id.lineGou:
						onlineGouClick(v);
						break;
			case R.id.lineEdit:
						onlineEditClick(v);
						break;
			case R.id.lineDelete:
						onlineDeleteClick(v);
						break;
			case R.id.tutorial:
						onTutorialClick(v);
						break;
			case R.id.overlay:
						onTutorialClick(v);
						break;
						
		}
	}

	private void onTutorialClick(View v) {
		// GridOverview takes the height before the width.
		GridOverview gridOverview = new GridOverview(mHeight, mWidth,sketchInfo,dbOpenHelp);
		gridOverview.show(getFragmentManager(), "overview");		
	}

	protected void onPenClick(View v) {
		 if( v.getId() == R.id.pen)
			{
				switchPenMode(true);
			}else  {
				switchPenMode(false);
			}
	}
	
	/**
	 * Only one of the two pen buttons is visible at a time; pressing it switches to the other
	 * state.
	 */
	public void switchPenMode(boolean penOn){
		if(penOn){
			 m_sketchPad.setStrokeType(SketchPadView.STROKE_PEN);
			 m_penBtn.setVisibility(View.GONE);
			 mPenPress.setVisibility(View.VISIBLE);	
			 m_sketchPad.setPaintSwitch(true);
		}else{
			mPenPress.setVisibility(View.GONE);
			m_penBtn.setVisibility(View.VISIBLE);		
			m_sketchPad.setPaintSwitch(false);
		}
	}

	protected void onEraseClick(View v) {
		m_sketchPad.setStrokeType(SketchPadView.STROKE_ERASER);
		m_penBtn.setEnabled(true);
	}

	protected void onListClick(View v) {
		Intent measureIntent = new Intent();
		measureIntent.setClass(MeasureActivity.this, MeasureListActivity.class);
		String id = m_sketchPad.getSketchId();
		// The list screen receives the current sketch id under the key "sketchid".
		measureIntent.putExtra("sketchid", id);
		startActivity(measureIntent);
	}
	
	protected void onlineDeleteClick(View v) {
		int location = m_sketchPad.getSelectLineIndex();
		// -1 means no line is selected, so nothing is deleted; the edit bar is hidden either way.
		if(location != -1){
			m_sketchPad.delete(location);
		}
		hiddenEditBar(MeasureActivity.this);
	}
	
	protected void onlineGouClick(View v) {
		m_sketchPad.redo();
		hiddenEditBar(MeasureActivity.this);
	}
	/**
	 * Looks up the selected line, takes the first data entry with the same line_id to fill the
	 * dialog, and on OK writes the edits to both tables and both in-memory lists.
	 */
	protected void onlineEditClick(View v) {
		String name = "";
		String length = "";
		String gradient = "";
		String description = "";
		int location = m_sketchPad.getSelectLineIndex();
		final LineInfo lineInfo1 = m_sketchPad.getLineList().get(location);	
		String line_id = lineInfo1.getLineId();
		final ArrayList<SketchDataInfo> dataList = m_sketchPad.getDataList(); 	
		int count = 0;
		int selectedDataIndex = 0;
		final SketchDataInfo dataInfo1;
		SketchDataInfo dataInfo = null;
		while(count<dataList.size()){
			dataInfo = dataList.get(count);
			String line_id1 = dataInfo.getLineId();
			if(line_id.equals(line_id1)){
				name = dataInfo.getItemName();
				length = dataInfo.getMeasureData();
				gradient = dataInfo.getGradient();
				description = dataInfo.getDescription();
				selectedDataIndex = count;
				break;
			}
			count++;
		}
		dataInfo1 = dataInfo;
		final int count1 = selectedDataIndex;
		final String line_id2 = line_id;
		final Dialog d = new Dialog(MeasureActivity.this);
		// Every way of closing the dialog, including OK and cancel, redraws the pad and hides the
		// edit bar.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface arg0) {
				m_sketchPad.redo();
				hiddenEditBar(MeasureActivity.this);
				
			}
		});
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dl_line_edit);
		final EditText lineEditName = (EditText) d.findViewById(R.id.lineEditName);
		final EditText lineEditLength = (EditText) d.findViewById(R.id.lineEditLength);
		final EditText lineEditGradient = (EditText) d.findViewById(R.id.lineEditGradient);
		final EditText lineEditDescription = (EditText) d.findViewById(R.id.lineEditDescription);
		lineEditName.setText(name);
		lineEditLength.setText(length);
		lineEditGradient.setText(gradient);
		lineEditDescription.setText(description);
		Button cancelButton = (Button) d.findViewById(R.id.lineEditCancel);
		Button okButton = (Button) d.findViewById(R.id.lineEditOk);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(d.isShowing()){
					d.dismiss();
				}				
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lineName = lineEditName.getText().toString();
				 String lineLength = lineEditLength.getText().toString();
				 String lineGradient = lineEditGradient.getText().toString();
				String lineDescription = lineEditDescription.getText().toString();
				 ContentValues values = new ContentValues();
				 ContentValues values1 = new ContentValues();
				 values.put("item_name", lineName);
				 values.put("measure_data", lineLength);
				 values.put("gradient", lineGradient);
				 values.put("description", lineDescription);
				 // The line table only keeps the length; name, gradient and description go to the
				 // data table.
				 values1.put("length", lineLength);
				 dataInfo1.setItemName(lineName);
				 dataInfo1.setMeasureData(lineLength);
				 dataInfo1.setGradient(lineGradient);
				 dataInfo1.setDescription(lineDescription);
				 dataList.set(count1,dataInfo1);
				 
				 
				 SQLiteDatabase db = dbOpenHelp.getDB();
	    		 db.update("sketchDataInfoTable", values,"line_id='"+line_id2+"'", null);
	    		 db.update("lineInfoTable", values1,"line_id='" +line_id2 +"'", null);
	    		 if(d.isShowing()){
						d.dismiss();
					}
	    		 
	    		 LineInfo lineInfo = m_sketchPad.getLineList().get(location);
	    	
	    		 lineInfo.setName(lineName);
	    		 lineInfo.setLength(lineLength);
	    		 lineInfo.setGradient(lineGradient);
	    		 lineInfo.setDescription(lineDescription);
	    		 m_sketchPad.getLineList().set(location, lineInfo);
			}
		});
		d.show();
		
		
	}
	
	protected void onUndoClick(View v) {
		m_sketchPad.undo();
		// The button is disabled once the pad has nothing more to undo.
		m_undoBtn.setEnabled(m_sketchPad.canUndo());	
	}

	/**
	 * Names with "D8" get a distance command directly and reply in binary. Others are first asked
	 * for their unit; the unit reply makes updateUiObject send "dt", and the numeric reply after
	 * it goes through DataFormat.
	 */
	protected void onMeasureClick(View v) {	
		
		String cmd;
		if(device_name.contains("D8"))
			cmd = "dt\r\n\0";
		else cmd = "unit";
		
		util.writePort(cmd.getBytes());		
		}
	
		protected void onRedoClick(View v) {
	}
	protected void onSaveClick(View v) {
		// The path has no extension here, unlike the ".jpg" background files of the same sketch.
		String strFilePath = getStrokeFilePath();
		Bitmap bmp = m_sketchPad.getCanvasSnapshot();
		if(bmp != null)
		{
			BitmapUtil.saveBitmapToSDCard(bmp,strFilePath);
		}
	}
	protected void onLoadClick(View v) {
		String strFilePath = getStrokeFilePath();
		Bitmap bmp = BitmapUtil.loadBitmapFromSDCard(strFilePath);
		if(bmp != null)
			m_sketchPad.setForeBitmap(bmp);
	}
	protected void onPenColorClick(View v) {
		// The selector is shared; this type makes its callbacks change the pen colour.
		m_colorSelectorType = SKETCHPAD_PEN_COLOR;
		if(m_penColorSelector != null)
		{
			m_penColorSelector.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onBkColorClick(View v) {
		// Same selector, but its callbacks now change the background colour.
		m_colorSelectorType = SKETCHPAD_BK_COLOR;
		if(m_penColorSelector != null)
		{
			m_penColorSelector.setVisibility(View.VISIBLE);
		}
	}
  
	protected void onPenSizeClick(View v) {
		
	}
	
	
	
	protected void onChoosePictureClick(View v) {

		
		// This button exports the current sketch to PDF rather than choosing a picture.
		new PdfExportTask().execute();
		
		
		
	}

	
	/**
	 * Shows a dialog, builds a PDF in the background at SDCARD/PDF/<sketch name>.pdf from the pad
	 * image, its lines and the data rows of the current sketch, then reports and opens it. The
	 * background step returns the exception on failure and null on success.
	 */
	class PdfExportTask extends AsyncTask<Object, Object, Object>{
		private ProgressDialog progressDialog;
		private String url;

		@Override
		protected Object doInBackground(Object[] params) {

	    	Bitmap bitmap = m_sketchPad.getHoldImage();
        	url = Constant.SDCARD+"PDF/"+sketchInfo.getSketchName()+".pdf";
        	System.out.println("url======="+url);
        	File f = new File(url);
        	File parentFile = f.getParentFile();
        	// Creates the PDF directory on first export.
        	if (!parentFile.exists()) {
    			parentFile.mkdirs();
    		} 
        	ArrayList<SketchDataInfo> sketchDataInfoList = new ArrayList<SketchDataInfo>();
        	SQLiteDatabase db = dbOpenHelp.getDB();
        	String dataInfoSql = "select * from sketchDataInfoTable where sketch_id='"+sketchInfo.getSketchId()+"'";
        	Cursor cs = db.rawQuery(dataInfoSql, null);
       
        	if(cs.getCount()>0){
        		while(cs.moveToNext()){
        			SketchDataInfo sketchDataInfo = new SketchDataInfo(cs);
        			sketchDataInfoList.add(sketchDataInfo);
        		}
        	}
        	cs.close();
        	Object failure = null;
        	try {
        		new PDFWriterDemo(MeasureActivity.this,url,m_sketchPad.getLineList(),sketchDataInfoList,bitmap,sketchInfo.getSketchName());
        	} catch (Exception e) {
        		failure = e;
        	}
        	// Runs on both paths, after writing succeeds or fails.
        	bitmap.recycle();
			return failure;
		}
		
		@Override
		public void onPostExecute(Object result) {
			progressDialog.cancel();
			if (result != null) {
				Toast.makeText(MeasureActivity.this, getString(R.string.create_pdf_failed) + url, Toast.LENGTH_SHORT).show();
				return;
			}
			// Success hands the file to any app that can show "application/pdf".
			Toast.makeText(MeasureActivity.this, getString(R.string.create_pdf_success) + url, Toast.LENGTH_SHORT).show();
			Intent target = new Intent();
	        target.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
	        target.setAction(Intent.ACTION_VIEW);
	        MeasureActivity.this.startActivity(Intent.createChooser(target,"PDF-Reader"));		
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(MeasureActivity.this);
			progressDialog.setMessage(getString(R.string.creating_pdf));
			progressDialog.show();
		}
	}
	




	/**
	 * Returns SDCARD/image/<sketch id>, creating the directory if needed; callers append ".jpg"
	 * where a picture is written.
	 */
	public String getStrokeFilePath() {
		String strDir = Constant.SDCARD + "image/";
		String strFileName = getStrokeFileName();
		File dirfile = new File(strDir);
		if (!dirfile.exists()) {
			dirfile.mkdirs();
		} 
		String strFilePath = strDir + strFileName;
		return strFilePath;
	}
	public String getStrokeFileName() {
		return m_sketchPad.getSketchId();
	}

	@Override
	protected void onDestroy() { 
		Trace.i("点击返回键++++++++++MeasureActivity+++++场景测量结束+++++");
		// tools is set in the same branch of onCreate that registers the receiver.
		if (tools != null) { // 只有支持BLE时才注册了刷新广播
			unregisterReceiver(mRefreshBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * The id is the first column of the last row plus one, since the loop overwrites it each time;
	 * the name is the scene string plus the row count plus one. With three rows and a last first
	 * column of 5, the id comes from formatCode2("6") and the name ends in 4. The new row becomes
	 * the only chosen one, then a dialog asks for its name.
	 */
	public void createNewSketch(){
		SketchInfo sketch = new SketchInfo();
		TextView tutortial = (TextView)findViewById(R.id.tutorial);
		String sql = "select * from sketchInfoTable;";
		String sketchId ="";
		String sketchName="";
		Cursor cs = dbOpenHelp.getDB().rawQuery(sql, null);
		if (cs != null) {
			int count = cs.getCount();
			if(count!=0){
				while(cs.moveToNext()){
					Integer id = cs.getInt(0) + 1;
					Integer nameNumber = count+1;			
					sketchId=m_sketchPad.formatCode2(id.toString());
					sketchName=getString(R.string.scene)+ nameNumber.toString();
					
				}
			}else{
				sketchId = m_sketchPad.formatCode2("1");
				sketchName=getString(R.string.scene)+"1";
			
			}
			
		}
		tutortial.setText(sketchName);
		
		
		m_sketchPad.create();
		m_sketchPad.setSketchId(sketchId);
		m_sketchPad.getLineList().clear();
		m_sketchPad.getDataList().clear();
		sketch.setSketchId(sketchId);
		sketch.setSketchName(sketchName);
		sketch.setChosen(true);
		this.sketchInfo = sketch;
		ContentValues values = new ContentValues();
		values.put("sketch_name", sketchName);
		values.put("sketch_id", sketchId);
		values.put("chosen", "true");
		ContentValues values1 = new ContentValues();
		values1.put("chosen", "false");
		// Clearing every chosen flag before the insert leaves the new row as the only chosen one.
		dbOpenHelp.getDB().update("sketchInfoTable", values1, "chosen='true'", null);
		dbOpenHelp.getDB().insert("sketchInfoTable", null, values);
		System.out.println("create sketch!!!!");
		cs.close();
		m_sketchPad.firstDraw();
		m_sketchPad.getSketchList().add(sketch);
		 EditText et = new EditText(this);
		 et.setText(sketchName);
		 // Both OK and Cancel go on to the background choice dialog, request 20.
		 new AlertDialog.Builder(this).setTitle(R.string.new_sketchname)
	      .setView(et)
	      .setPositiveButton(R.string.alert_dialog_ok, new DialogClickOk(this,et,sketch))
	      .setNegativeButton(R.string.alert_dialog_cancel, new DialogClickCancel(this,et,sketch))
	      .show();
		 
		
		
	}
	
	
	
	/**
	 * Removes the sketch from the list and from all three tables. If it was the current one, the
	 * last remaining sketch is shown, or a new one is created when none are left. The final
	 * showSketch then shows whatever is current.
	 */
	public void deleteSketch(int location){
		ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();	
		SketchInfo sketchInfo = sketchList.get(location);
		sketchList.remove(location);
		m_sketchPad.setSketchList(sketchList);
		String sketchId = sketchInfo.getSketchId();
		dbOpenHelp.getDB().delete("sketchInfoTable", "sketch_id='"+sketchId+"'", null);
		dbOpenHelp.getDB().delete("lineInfoTable", "sketch_id='"+sketchId+"'", null);
		dbOpenHelp.getDB().delete("sketchDataInfoTable", "sketch_id='"+sketchId+"'", null);
		if(this.sketchInfo.getSketchId().equals(sketchId)){
			m_sketchPad.getLineList().clear();
			if(m_sketchPad.getSketchList().size()==0){ 
				createNewSketch();
			}else{
				SketchInfo sketch = m_sketchPad.getSketchList().get(m_sketchPad.getSketchList().size()-1);
				String mSketchId = sketch.getSketchId(); 
				showSketch(mSketchId);
			}
			
		}                                           
		showSketch(this.sketchInfo.getSketchId()); 
		}
	
	/**
	 * Renumbers default names: a name whose first two characters equal the scene string and whose
	 * rest is a whole number starting with a non-zero digit gets its 1-based list position. After
	 * deleting the first of [scene1, garage, scene3], the remaining scene3 at position 2 becomes
	 * scene2. Names shorter than two characters are skipped.
	 */
	public void changeName2(){
		ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();
		for(int i = 0; i < sketchList.size(); i++){
				String sketchName = sketchList.get(i).getSketchName();
				String sketchId = sketchList.get(i).getSketchId();
				if(sketchName.length() < 2) continue;
				String strPattern = "^+[1-9]\\d*"; 
				Pattern p = Pattern.compile(strPattern);
				String part2 = sketchName.substring(2);
				Matcher m = p.matcher(part2);
				String namePrefix =sketchName.substring(0,2);
				boolean numbered = m.matches();	
				if(namePrefix.equals(getString(R.string.scene))&&numbered){
					String name = getString(R.string.scene)+(i+1);
					ContentValues values = new ContentValues();
					values.put("sketch_name", name);
					dbOpenHelp.getDB().update("sketchInfoTable", values,"sketch_id='"+sketchId+"'", null);
					sketchList.get(i).setSketchName(name);
				}
			}
		 
	}
	
	
	public void changeName(int location,String name){
		SketchInfo sketchInfo  = m_sketchPad.getSketchList().get(location);
		sketchInfo.setSketchName(name);
		String sketchId  = this.sketchInfo.getSketchId();
		// The title and the current sketch record change only when the renamed sketch is the one
		// shown.
		if(sketchId.equals(sketchInfo.getSketchId())){
			TextView  tutortial = (TextView)findViewById(R.id.tutorial);	
			tutortial.setText(name);
			this.sketchInfo.setSketchName(name);
		}
		m_sketchPad.getSketchList().set(location, sketchInfo);
		ContentValues values = new ContentValues();
		values.put("sketch_name", name);
		dbOpenHelp.getDB().update("sketchInfoTable", values, "sketch_id='"+sketchInfo.getSketchId()+"'", null);
	}
	
	/**
	 * Renumbers default names, moves the chosen flag in the list and the table from the old sketch
	 * to mSketchId, sets the title and reloads the pad for that id. If no entry has that id, the
	 * title is blank and sketchInfo stays unchanged.
	 */
	public void showSketch(String mSketchId){ 
		changeName2();
		ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();
		int length =sketchList.size();
		String trueId="";
		String sketchName ="";
		
		for(int i = 0; i < length; i++){
			SketchInfo sketchInfo = sketchList.get(i);
			if(sketchInfo.isChosen()){
				sketchInfo.setChosen(false);
				trueId= sketchInfo.getSketchId();
			}
			if(sketchInfo.getSketchId().equals(mSketchId)){
				sketchInfo.setChosen(true);
				sketchList.set(i, sketchInfo);
				this.sketchInfo = sketchInfo;
				sketchName = sketchInfo.getSketchName();
			}
		}
		ContentValues values = new ContentValues();
		ContentValues values1 = new ContentValues();
		values.put("chosen", "false");
		values1.put("chosen", "true");
		dbOpenHelp.getDB().update("sketchInfoTable", values,"sketch_id='"+trueId+"'", null);
		dbOpenHelp.getDB().update("sketchInfoTable", values1,"sketch_id='"+mSketchId+"'", null);
		TextView tutortial =(TextView)findViewById(R.id.tutorial);
		tutortial.setText(sketchName);
	
		m_sketchPad.setSketchId(mSketchId);
		
		m_sketchPad.getLineList().clear();
		m_sketchPad.create();
		m_sketchPad.firstDraw();
		
	}
	
	/**
	 * Same switch as showSketch without the renumbering, then opens the background choice dialog
	 * as request 20.
	 */
	public void changeBackground(String sketchId ){
		ArrayList<SketchInfo> sketchList = m_sketchPad.getSketchList();
		int length =sketchList.size();
		String trueId="";
		String sketchName ="";
		
		for(int i = 0; i < length; i++){
			SketchInfo sketchInfo = sketchList.get(i);
			if(sketchInfo.isChosen()){
				sketchInfo.setChosen(false);
				trueId= sketchInfo.getSketchId();
			}
			if(sketchInfo.getSketchId().equals(sketchId)){
				sketchInfo.setChosen(true);
				sketchList.set(i, sketchInfo);
				this.sketchInfo = sketchInfo;
				sketchName = sketchInfo.getSketchName();
			}
		}
		ContentValues values = new ContentValues();
		ContentValues values1 = new ContentValues();
		values.put("chosen", "false");
		values1.put("chosen", "true");
		dbOpenHelp.getDB().update("sketchInfoTable", values,"sketch_id='"+trueId+"'", null);
		dbOpenHelp.getDB().update("sketchInfoTable", values1,"sketch_id='"+sketchId+"'", null);
		TextView tutortial =(TextView)findViewById(R.id.tutorial);
		tutortial.setText(sketchName);
	
		m_sketchPad.setSketchId(sketchId);
		m_sketchPad.getLineList().clear();
		m_sketchPad.create();
		m_sketchPad.firstDraw();
		Intent intent = new Intent(MeasureActivity.this,DialogSelectSketchBack.class);
		startActivityForResult(intent,20);
		
	}
	
	/**
	 * An empty name keeps the default name and skips the background dialog; otherwise the name
	 * goes to title, sketch record, current sketch and table, then the background dialog opens.
	 */
	public class DialogClickOk implements DialogInterface.OnClickListener {
		private MeasureActivity measureActivity;
		private EditText editText;
		private SketchInfo sketch;
		
		public DialogClickOk(MeasureActivity measureActivity,EditText editText,SketchInfo sketch){
			this.measureActivity = measureActivity;
			this.editText = editText;
			this.sketch = sketch;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String text = editText.getText().toString();
			if(!text.isEmpty()){
				
				TextView  tutortial = (TextView)measureActivity.findViewById(R.id.tutorial);	
				tutortial.setText(text);
				sketch.setSketchName(text);
				measureActivity.sketchInfo.setSketchName(text);
				ContentValues values = new ContentValues();
				values.put("sketch_name",text);
				measureActivity.getM_sketchPad().getDb().update("sketchInfoTable",values , "sketch_id='"+sketch.getSketchId()+"'", null);
				Intent intent = new Intent(MeasureActivity.this,DialogSelectSketchBack.class);
				startActivityForResult(intent,20);
			}
	
		}
		
	}
	
	/**
	 * Keeps the default name and goes straight to the background choice dialog.
	 */
	public class DialogClickCancel implements DialogInterface.OnClickListener {
		private MeasureActivity measureActivity;
		private EditText editText;
		private SketchInfo sketch;
		
		public DialogClickCancel(MeasureActivity measureActivity,EditText editText,SketchInfo sketch){
			this.measureActivity = measureActivity;
			this.editText = editText;
			this.sketch = sketch;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		
			Intent intent = new Intent(MeasureActivity.this,DialogSelectSketchBack.class);
			startActivityForResult(intent,20);
				
		}
	}
	
	/**
	 * Wider-than-tall bitmaps turn 90 degrees; others pass a null matrix, which keeps their size
	 * and orientation.
	 */
	protected Bitmap rotateIfNeeded(Bitmap bitmap)
	{
		Matrix matrix=null;
		if (bitmap.getWidth()>bitmap.getHeight())
		{
			matrix = new Matrix();
			matrix.postRotate(90);
			
		}
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
		return bmp;
	}

	public SketchPadView getM_sketchPad() {
		return m_sketchPad;
	}



	public void setM_sketchPad(SketchPadView m_sketchPad) {
		this.m_sketchPad = m_sketchPad;
	}
	
	/**
	 * Hides the line edit bar, shows the title bar again and places the sketch pad between the
	 * title bar and the bottom text area.
	 */
	protected void hiddenEditBar(MeasureActivity measureActivity) {
		measureActivity.findViewById(R.id.measureEditBar)
				.setVisibility(View.GONE);
		measureActivity.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.BELOW, R.id.titleBar);
		p.addRule(RelativeLayout.ABOVE, R.id.text_bottom);
		measureActivity.findViewById(R.id.sketchpad).setLayoutParams(p);
	}
	
	/**
	 * Down picks the text under the finger, move tracks the finger over the pad, and up draws the
	 * selected text onto the pad canvas at the last tracked point.
	 */
	public class measureOnTouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int tutorial_head = findViewById(R.id.tutorial_head)
					.getHeight();
			Rect outRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			int statusBarHeight = outRect.top;
			
			float rawX = event.getRawX();
			// Raw screen Y is moved into pad coordinates by subtracting the tutorial header height
			// and another 50 pixels.
			float rawY = event.getRawY() - tutorial_head - 50;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				measure_text.touchText(rawX, rawY);
				
				m_sketchPad.setM_isTouchUp(false);
				m_sketchPad.setMeasureMove(true);
				break;
			case MotionEvent.ACTION_MOVE:
				m_sketchPad.setM_isTouchUp(false);
				m_sketchPad.setMeasureX(rawX);
				m_sketchPad.setMeasureY(rawY);
				m_sketchPad.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				float x =m_sketchPad.getMeasureX() ;
				float y =m_sketchPad.getMeasureY() ;
				m_sketchPad.setM_isTouchUp(true);
				m_sketchPad.setMeasureMove(false);
				m_sketchPad.getM_curTool().draw3(m_sketchPad.getM_canvas(),measure_text.getSelectedText(),x, y);
				m_sketchPad.invalidate();
				
				break;
			}
			// Returning true keeps the move and up events of the gesture coming to this listener.
			return true;
		}
	}
	
/**
 * Accepts every drag event and only prints a number.
 */
public class measureOnDrag implements View.OnDragListener{

		@Override 
		public boolean onDrag(View view, DragEvent event) {
			System.out.println(234244444);
			
			return true;
		}
		
		
	}

}
