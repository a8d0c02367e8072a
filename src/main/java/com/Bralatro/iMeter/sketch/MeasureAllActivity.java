/*
 * Shows measurement records stored in the dataInfoTable SQLite table and imports more of them from
 * a BLE meter reached through the shared ACSUtility instance. The import button sends "unit"; the
 * meter's unit reply sets WRITE_CMD and starts DataThread, which sends "rcd" plus DATA_CMD_LINE
 * and then waits. Each record arrives as a 20-byte packet and then a 13-byte packet. byte2HexStr
 * parses the joined record, stores and lists it, increments DATA_CMD_LINE and wakes the thread for
 * the next request. An "end" or 4-byte packet, a disconnect or onDestroy clears tag and wakes the
 * thread so it exits; DATA_CMD_LINE is saved through SketchXmlTools so a later import resumes
 * there.
 */
package com.Bralatro.iMeter.sketch;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.adapter.DataListAdapter;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.util.ACSUtility;
import com.Bralatro.iMeter.sketch.util.ACSUtility.IACSUtilityCallback;
import com.Bralatro.iMeter.sketch.util.ACSUtility.blePort;
import com.Bralatro.iMeter.sketch.util.PackageParser;
import com.Bralatro.iMeter.sketch.util.PackageParser.ScdListItem;
import com.Bralatro.iMeter.sketch.util.SketchXmlTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MeasureAllActivity extends ListActivity {
//插入数据库
	 private  String insert_data = "insert into dataInfoTable (name_type,all_length,length1,length2,length3,tag,time,unit_type) values (?,?,?,?,?,?,?,?)";
	 private String  execSql="select * from dataInfoTable";
	 /**
	  * Has no where clause, so it sets tag to 1 on every row, leaving no row with tag '0' until
	  * the next insert.
	  */
	 private String updateSql = "update dataInfoTable set tag=?";
	 private  DataListAdapter dataListAdapter;
	 private ACSUtility util;
	 private Button history_bt;
	 /**
	  * Mirrors the last open or close callback and is persisted, so a new instance of this screen
	  * starts with the saved state.
	  */
	 private boolean isPortOpen = false;
	 /**
	  * Drives the Bluetooth icon toggle: true while a connection is wanted or held, false after a
	  * close was requested or failed.
	  */
	 private boolean connectRequested = false;
	 /**
	  * Set by any received packet and cleared on close; while true, updateUiObject keeps the
	  * button on its delete label.
	  */
	 private boolean IS_DATA_WRITE = false;
	 private String mReceivedData = "";
	 private String device_name = "";
	 /**
	  * Holds the meter's unit reply text; it selects the parse unit in byte2HexStr and the
	  * conversion in getMinMethod, and it is stored as unit_type.
	  */
	 private String WRITE_CMD = "";
	 private int TYPE_MEA = 0;
	 /**
	  * Loop condition of DataThread; clearing it under the thread's monitor and notifying ends the
	  * import.
	  */
	 private boolean tag = true;
	 /**
	  * Index of the next record to request with "rcd"; it is incremented once per parsed record
	  * and persisted so the next import continues after it.
	  */
	 private int DATA_CMD_LINE = 0;
	 private String data = "";
	 /**
	  * False while waiting for the first 20-byte half of a record, true while waiting for the
	  * 13-byte second half.
	  */
	 private boolean byte_flag = false;
	 /**
	  * b holds one whole record, b1 its first packet and b2 its second; 20 + 13 = 33.
	  */
	 byte[] b = new byte[33];
	 byte[] b1 = new byte[20];
	 byte[] b2 = new byte[13];
	 private SketchXmlTools tools;
	 private ProgressDialog progressDialog_test_all;
	 private static final int REQUEST_ENABLE_BT = 1;
	 private ImageView image;
	 private DataThread dataThread;
	 private static String DATAFORMAT = "%d-%d-%d %d:%d:%d";
	 private DBOpenHelper dbOpenHelp;
	 private boolean bConfig;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_note_all_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tools = new SketchXmlTools(this);
        progressDialog_test_all = new ProgressDialog(this);
        // Restores the saved connection state, device name and resume index from SketchXmlTools
        // before the UI is set up.
        isPortOpen = tools.get_bluetooth_status();
        device_name = tools.get_remote_address();
        DATA_CMD_LINE = tools.get_dataLine();
        dataListAdapter = new DataListAdapter(this);
        dbOpenHelp = new DBOpenHelper(this);
//标题
        TextView tutorial = (TextView)findViewById(R.id.tutorial);
		tutorial.setVisibility(View.GONE);
		TextView tutorial_center=(TextView)findViewById(R.id.tutorial_center);
		tutorial_center.setVisibility(View.VISIBLE);
		tutorial_center.setText(R.string.history_res);
		TextView logo=(TextView)findViewById(R.id.logo_id);
		logo.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registers userCallback with the singleton using the application context, so all port
		// events for this screen arrive through it.
		util=ACSUtility.getInstance();
		util.init(getApplicationContext(), userCallback);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    	adapter = bluetoothManager.getAdapter();
    	// Without an adapter or BLE support the screen closes at once, and none of the views below
    	// are set up.
    	if(adapter==null){
    		Toast toast = Toast.makeText(this,"手机不支持蓝牙",Toast.LENGTH_LONG);
    		toast.show();
    		finish();
    	}else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		Toast toast = Toast.makeText(this,"手机不支持BLE设备",Toast.LENGTH_LONG);
	    		toast.show();
	    		finish();
    	}else {
			TextView youku=(TextView)findViewById(R.id.youku);
			youku.setVisibility(View.GONE);
	    	TextView done=(TextView)findViewById(R.id.done);
	    	done.setVisibility(View.GONE);
	    	View view = findViewById(R.id.view1);
	    	view.setVisibility(View.GONE);
	        history_bt = (Button)findViewById(R.id.history_button);
	        history_bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's label decides its mode: the import label starts an import, and
					// the delete label deletes all records.
					if(getString(R.string.history_daoru).equals(history_bt.getText().toString().trim())){
						// Devices whose name contains "D8" are refused and the screen closes.
						if(device_name.contains("D8")){
							Toast toast = Toast.makeText(MeasureAllActivity.this,R.string.no_support_record,Toast.LENGTH_LONG);
				    		toast.show();
				    		finish();
						}else{
						tag = true;
						DATA_CMD_LINE = tools.get_dataLine();
			    		// The thread is only created here; it starts when the meter answers the
			    		// "unit" request in didPackageReceived.
			    		dataThread = new DataThread();
			    		util.writePort("unit".getBytes());
						}
					}else if(getString(R.string.del_history).equals(history_bt.getText())){
						AlertDialog.Builder builder = new AlertDialog.Builder(MeasureAllActivity.this);
						builder.setTitle(getString(R.string.delete_record));
						builder.setMessage(getString(R.string.delete_all_record_message));
						builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int witch) {
								// Deleting all rows also resets the resume index to 0, so the next
								// import requests records from the first one.
								dbOpenHelp.execSQL("delete from dataInfoTable");
								dataListAdapter.clear();
								dataListAdapter.notifyDataSetChanged();
								tools.set_dataLine(0);
								DATA_CMD_LINE = 0;
								history_bt.setText(R.string.history_daoru);
							}
						});
						builder.setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int witch) {
							}
						});
						builder.create().show();
					}
				}
			});
			image = (ImageView)this.findViewById(R.id.blooth);
			image.setVisibility(View.VISIBLE);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断蓝牙是否已开启
					if(!adapter.isEnabled()){
						isPortOpen = false;
						connectRequested = false;
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT );			
					}else{
						initBluetoothMethod();
					}
				}
			});
			  
	        setListAdapter(dataListAdapter);
	        initDataList();
	        // A saved open connection shows the connected icon and sets connectRequested, so the
	        // next icon tap closes the port rather than scanning.
	        if(isPortOpen){
				image.setImageResource(R.drawable.bluetooth_a);
				image.setVisibility(View.VISIBLE);
				history_bt.setVisibility(View.VISIBLE);
				connectRequested = true;
			}
    	} 
    }
    ///获取表里面的数据
    private void initDataList(){
    	// Only the row count matters here; getCusorDataList runs its own query, and a non-empty
    	// table switches the button to its delete label.
    	Cursor cursor = dbOpenHelp.rawQuery(execSql, null);
    	if(cursor.getCount()!=0){
    		getCusorDataList();
    		history_bt.setText(R.string.del_history);
    		history_bt.setVisibility(View.VISIBLE);
    	}
    	cursor.close();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// BloothActivity returns 1 with the chosen device in its extras or -1 when none was
		// chosen; the progress dialog stays up until the open callback runs updateUiObject.
		case SCAN_DEVICE: // 选择设备返回
			if (resultCode == RESULT_SUCCESS_CODE) {
				progressDialog_test_all.setMessage(getText(R.string.in_process).toString());
				progressDialog_test_all.setCancelable(false);
				progressDialog_test_all.show();
				Bundle extra = data.getExtras();
				BluetoothDevice device = extra.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				device_name = device.getName();
				mSelectedPort = util.new blePort(device);
				util.openPort(mSelectedPort);
			}else if(resultCode == RESULT_FIAL_CODE){
				connectRequested = false;
				Toast.makeText(this, getString(R.string.no_device_selection), Toast.LENGTH_SHORT).show();
			}			
			break;
		case REQUEST_ENABLE_BT:
			if(resultCode==RESULT_OK){
				Toast.makeText(this, getString(R.string.open_bluetooth_success), Toast.LENGTH_SHORT).show();
				initBluetoothMethod();
			}else if(resultCode==RESULT_CANCELED){
				Toast.makeText(this, getString(R.string.open_bluetooth_failed), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
    /**
     * Acts as a toggle: an open, requested port is closed, and an unrequested one starts a device
     * scan; a pending request that is not yet open is left alone.
     */
    private void initBluetoothMethod(){
    	if (isPortOpen && connectRequested) {
			util.closePort();
			connectRequested = false;
		} else if (connectRequested == false) {
			connectRequested = true;
			openBluetoothMethod();
		}
    	
    }
	private void openBluetoothMethod() {
		Intent bloIntent=new Intent(MeasureAllActivity.this, BloothActivity.class);
		startActivityForResult(bloIntent, SCAN_DEVICE);
	}
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter adapter;
	private blePort mSelectedPort;
	private boolean mImportRd = false;
	/**
	 * Runs on the UI thread after every port callback; the closed branch saves the resume index
	 * and stops DataThread, so a lost link does not leave it waiting.
	 */
	private void updateUiObject() {
		if (isPortOpen) {
			progressDialog_test_all.cancel();
			image.setImageResource(R.drawable.bluetooth_a);
			image.setVisibility(View.VISIBLE);
			history_bt.setVisibility(View.VISIBLE);
		} else {
			tools.set_dataLine(DATA_CMD_LINE);
			if(dataThread!=null){
				synchronized (dataThread) {
					tag  = false;
					dataThread.notify();
				}
			}
			progressDialog_test_all.cancel();					
			connectRequested = false;
			image.setImageResource(R.drawable.bluetooth);
			image.setVisibility(View.VISIBLE);
			history_bt.setText(R.string.del_history);
		}
		
		if (IS_DATA_WRITE) {
			history_bt.setText(R.string.del_history);
		}			
	}
	
  //通道方法
  private IACSUtilityCallback userCallback = new IACSUtilityCallback(){
  	//发现设备
		@Override
		public void didFoundPort(blePort port) {
			
		}
		//端口更焕关闭
		@Override
		public void didClosePort(blePort port) {
			// connectRequested is already false when the icon asked for the close, so a true value
			// here means the link dropped or timed out, and a timeout message is shown.
			isPortOpen = false;
			IS_DATA_WRITE = false;
			tools.set_bluetooth_status(isPortOpen);				
			if(connectRequested){
				Toast.makeText(MeasureAllActivity.this, getString(R.string.conect_outtime), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MeasureAllActivity.this, getString(R.string.disconnetive) + device_name, Toast.LENGTH_SHORT).show();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUiObject();
				}
			});
		}
		//端口打开状态
		@Override
		public void didOpenPort(blePort port, Boolean success) {
			// Only a successful open saves the device name as the remote address for the next
			// start.
			isPortOpen = success;
			tools.set_bluetooth_status(isPortOpen);
			if (success) {
				tools.set_remote_address(device_name);
				Toast.makeText(MeasureAllActivity.this, getString(R.string.connetive) + device_name,Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MeasureAllActivity.this, getString(R.string.conect_outtime), Toast.LENGTH_SHORT).show();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUiObject();
				}
			});
		}
		//扫描结束
		@Override
		public void didFinishedEnumPorts() {
			
		}
		//蓝牙消息接收返回数据
		@Override
		public void didPackageReceived(blePort port, byte[] packageToSend) {
			mReceivedData = new String(packageToSend);
			IS_DATA_WRITE = true;
			// An "end" text or any 4-byte packet ends the import: it saves the resume index, stops
			// the thread and allows the next unit reply to start a new import.
			if("end".equals(mReceivedData.trim())||packageToSend.length==4){
				tools.set_dataLine(DATA_CMD_LINE);
				synchronized (dataThread) {
					tag = false;
					dataThread.notify();
				}
				mImportRd = false;
			}else if((mReceivedData.contains("feet")||mReceivedData.contains("m")||mReceivedData.contains("ftin")||mReceivedData.contains("inch")||mReceivedData.contains("mm")) && mImportRd == false){
				WRITE_CMD = mReceivedData;
				String tmpUnit = "m";
				if(mReceivedData.contains("feet")||mReceivedData.contains("ftin")){
					tmpUnit = "ft";
				}else if(mReceivedData.contains("inch")){
					tmpUnit = "in";
				}
				dataListAdapter.setUnit(tmpUnit);
				dataThread.start();
				mImportRd = true;
			}else{
				//一条记录分两包接收（20字节+13字节），拼接成33字节后解析
				if(byte_flag==false){
					for(int j=0;j<b1.length;j++){
						b1[j] = packageToSend[j];
					}
					byte_flag  = true;
				}else{
				for(int i = 0;i<b2.length;i++){
					b2[i]= packageToSend[i];				
				}
				for(int i= 0; i<b.length;i++){
					if(i<b1.length){
						b[i]= b1[i];
					}else{
						b[i] = b2[i-b1.length];
					}
				}
				byte_flag = false;
				byte2HexStr(b);
				}
			}
			
			// Refreshes icon and button after every packet, including each record half.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUiObject();
				}
			});
		}
		@Override
		public void utilReadyForUse() {
			
		}
		@Override
		public void didPackageSended(boolean success) {
			
		}
		@Override
		public void heartbeatDebug() {
			
		}
  	
  };
  	//接收转换数据
  	public void byte2HexStr(byte[] b)  { 
		// Checks "feet" before "ftin" and "inch"; any other reply parses as metres.
		int type = PackageParser.UNIT_TYPE_M;
		if(WRITE_CMD.contains("feet")){
			type = PackageParser.UNIT_TYPE_FEET;
		}else if(WRITE_CMD.contains("ftin")){
			type = PackageParser.UNIT_TYPE_FTIN;
		}else if(WRITE_CMD.contains("inch")){
			type = PackageParser.UNIT_TYPE_INCH;
		}
		ScdListItem scdMeasure = PackageParser.parse(b, type);
   		String name_type = String.valueOf(scdMeasure.type);
   		dbOpenHelp.execSQL(insert_data, new String[]{name_type,scdMeasure.result,
   				scdMeasure.data1,scdMeasure.data2,scdMeasure.data3,"0",
   				scdMeasure.date_time,WRITE_CMD});
   		// Finds the row just inserted, since every earlier row was set to tag 1 after its own
   		// insert.
   		String sql = "select * from dataInfoTable where tag='0'";
   		Cursor cursor = dbOpenHelp.rawQuery(sql, null);
   			if (cursor.moveToFirst()) {
   				HashMap<String, String> dataArrayList = new HashMap<String, String>();
   				int id = cursor.getInt(0);
   				String name_types = cursor.getString(1);
   				String all_length = cursor.getString(2);
   				String length1 = cursor.getString(3);
   				String length2 =  cursor.getString(4);
   				String length3  = cursor.getString(5);
   				// Column 0 is the id and column 6, the tag, is skipped; column 7 is the time in
   				// the insert's column order.
   				String data_time = cursor.getString(7);
   				dataArrayList.put("delete_id", String.valueOf(id));
   				dataArrayList.put("name_type", String.valueOf(name_types));
   				dataArrayList.put("all_length", String.valueOf(all_length));
   				dataArrayList.put("length1", String.valueOf(length1));
   				dataArrayList.put("length2", String.valueOf(length2));
   				dataArrayList.put("length3", String.valueOf(length3));
   				dataArrayList.put("data_time", String.valueOf(data_time));
   				dataListAdapter.addDataList(dataArrayList);
   				dataListAdapter.notifyDataSetChanged();
   			}
   			cursor.close();
   			// Marks the new row as seen, so the next lookup for tag '0' finds only the next
   			// inserted record.
   			dbOpenHelp.execSQL(updateSql, new String[]{"1"});
   			// Incrementing and notifying under the thread's monitor makes the woken thread send
   			// "rcd" with the new index.
   			synchronized (dataThread) {
   				DATA_CMD_LINE++;
   				dataThread.notify();
   			}
	}
  /**
   * Reads from the field b rather than its parameter; bytes 4–5 pack the day in bits 0–4, the
   * month in bits 5–8 and the year in bits 9 and up minus 20. A value of 23151 gives day 15, month
   * 3 and year 25.
   */
  private String parseTime(byte[] data){
     	int date = b[5]<<8 | b[4];
     	int day = date & 0x1f;
     	int month = (date >> 5) & 0x000f;
     	int year = (date >> 9)-20;
     	// Bytes 6–7 hold seconds divided by two in bits 0–4, the minute in bits 5–10 and the hour
     	// from bit 11 up; the seconds field is shifted back left to double it.
     	int time = b[7]<<8 | b[6];
     	int second = (time & 0x001f)<<1;
     	int minute = (time >> 5) & 0x003f;
     	int hour = (time >> 11);
     	String currentDate = String.format(DATAFORMAT, year,month,day,hour, minute,second);
     	return currentDate;	
     }
	/**
	 * Converts a raw value by measurement type and WRITE_CMD unit; the divisors are square and
	 * cubic inches and feet expressed in millimetres (645.16, 92903.04, 16387.064, 28316846.592)
	 * and 304.8 or 25.4 millimetres per foot or inch.
	 */
	public String getMinMethod(String length,int type){
	  	double converted = 0;
	  	double data_double = Double.valueOf(length);
	  	Trace.i("得到数据为++++"+data_double);
	  	DecimalFormat doubleFormat = new DecimalFormat("#.000"); 
	  	if(PackageParser.TYPE_AREA==type||PackageParser.TYPE_AREA_PLUS==type||PackageParser.TYPE_AREA_MINUS==type){
	  		if(!WRITE_CMD.contains("feet")&&!WRITE_CMD.contains("ftin")){
		  		if(WRITE_CMD.contains("inch")){
		  			converted = ((data_double*1000)/645.16);
		  		}else{
		  			converted = data_double/1000;
		  		}
	  		}else{
	  			converted = ((data_double*1000)/92903.04000000001);
	  		}
	  	}else if(PackageParser.TYPE_VOLUME==type||PackageParser.TYPE_VOLUME_PLUS==type||PackageParser.TYPE_VOLUME_MINUS==type){
	  		if(!WRITE_CMD.contains("feet")&&!WRITE_CMD.contains("ftin")){
		  		if(WRITE_CMD.contains("inch")){
		  			converted = ((data_double*1000*1000)/16387.064);
		  		}else{
		  			converted = (data_double/1000);
		  		}
	  		}else{
	  			converted = ((data_double*1000*1000)/28316846.592000004);
	  		}
	  	}else{
	  		// For lengths, 1524 with a feet unit gives 1524 / 304.8 = 5.0; a unit text matching
	  		// none of the branches leaves converted at 0.
	  		if(WRITE_CMD.contains("feet")||WRITE_CMD.contains("ftin")){
	  			converted = (data_double/304.8);
	  		}else if(WRITE_CMD.contains("inch")){
	  			converted =(data_double/25.4);
	  		}else if(WRITE_CMD.contains("m")){
	  			converted = (data_double/1000);
	  		}
	  	}
	  	// Values below 1 are cut to five characters, so 100 / 304.8 = 0.32808… becomes "0.328".
	  	// Values of 1 and above use "#.000", so 5.0 becomes "5.000".
	  	if(converted<1){
	  		length = String.valueOf(converted);
	  		if(length.length()>=6){
	  			length = length.substring(0,5);
	  		}
	  	}else{
	  		length = doubleFormat.format(converted);
	  	}
	  	
	  	return length;
  	}
  	@Override
	public void onStart() {
		super.onStart();
		
				
	}
 /**
  * Loads every stored row into the adapter; setUnit is called for each row before it is added,
  * mapping its stored unit_type to ft, in or m. A null unit_type becomes "null" and maps to m.
  */
 public void getCusorDataList(){
	 	Cursor cursor = dbOpenHelp.rawQuery(execSql, null);
	 	while (cursor.moveToNext()) {	
			HashMap<String, String> dataArrayList = new HashMap<String, String>();
			int id = cursor.getInt(0);
			String name_type = cursor.getString(1);
			String all_length = cursor.getString(2);
			String length1 = cursor.getString(3);
			String length2 = cursor.getString(4);
			String length3 = cursor.getString(5);
			String data_time = cursor.getString(7);
			String unit_type = cursor.getString(8);
			dataArrayList.put("delete_id", String.valueOf(id));
			dataArrayList.put("name_type", String.valueOf(name_type));
			dataArrayList.put("all_length", String.valueOf(all_length));
			dataArrayList.put("length1", String.valueOf(length1));
			dataArrayList.put("length2", String.valueOf(length2));
			dataArrayList.put("length3", String.valueOf(length3));
			dataArrayList.put("data_time", String.valueOf(data_time));	
			String tempUnit = String.valueOf(unit_type);
			if(tempUnit.contains("feet")||tempUnit.contains("ftin")){
				tempUnit = "ft";
			}else if(tempUnit.contains("inch")){
				tempUnit = "in";
			}else{
				tempUnit = "m";
			}
			dataListAdapter.setUnit(tempUnit);
			dataListAdapter.addDataList(dataArrayList);
			dataListAdapter.notifyDataSetChanged();	
		}
		cursor.close();
 }	
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;	
		// Only a non-repeated back press finishes the screen; other keys return false so default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			result = false;
		}
		return result;
  }

  @Override
  public void onDestroy(){	
	  super.onDestroy();
	  // Stops a waiting import thread and saves the resume index, so leaving the screen mid-import
	  // continues from the same record next time.
	  if(dataThread!=null){
		  synchronized (dataThread) {
			  tag = false;
			  dataThread.notify();
		  }
	  }
	  dataListAdapter.clear();
	  tools.set_dataLine(DATA_CMD_LINE);
  }
  /**
   * Request code for the device picker and the result codes that BloothActivity sends back.
   */
  private  final static int SCAN_DEVICE = 0;
  private final static int RESULT_SUCCESS_CODE = 1;
  private final static int RESULT_FIAL_CODE = -1;  	
  /**
   * Holds its own monitor for the whole loop, sends one "rcd" request per pass and waits; every
   * notify either sends the next request while tag is true or ends the loop once tag is cleared.
   * An interrupt repeats the request with the same index.
   */
  class DataThread extends Thread{
  	@Override
	public void run() {
		synchronized (this) {
			while(tag){
				try {
					data = "rcd"+DATA_CMD_LINE;
					util.writePort(data.getBytes());
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Trace.e("导入线程被打断++++++++");
				}
			}
			Trace.i("数据命令线程结束+++++++++");
		}
	}
  }  
  @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row, after confirmation, deletes that record by its stored id from the table
		// and removes it from the list at the same position.
		HashMap<String, String> data = dataListAdapter.getHashMap(position);
		if (data != null) {
			String id_delete = data.get("delete_id");
			final int ids = Integer.valueOf(id_delete);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.delete_record));
			builder.setMessage(getString(R.string.delete_current_record));
			builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int witch) {
					dbOpenHelp.execSQL("delete from dataInfoTable where id ="+ids);
					dataListAdapter.removeDataList(position);
					dataListAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int witch) {
				}
			});
			builder.create().show();
		}
	}
}
