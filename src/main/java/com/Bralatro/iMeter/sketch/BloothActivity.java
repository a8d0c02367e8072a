/*
 * Lists nearby Bluetooth LE devices as they are found and hands the one the user taps back to the
 * caller. onCreate presets the -1 result and starts the scan. The scan callback moves to the UI
 * thread and appends each new device to mDevices and its label to mDeviceNames, so one list
 * position names the same device in both. A tap stops the scan, returns the device with result 1
 * and finishes. onDestroy stops the scan again for every other way out.
 */
package com.Bralatro.iMeter.sketch;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

/**
 * 搜索BLE设备，点击一个设备返回(结果1，设备在BluetoothDevice.EXTRA_DEVICE)，未选择返回-1
 */
@SuppressWarnings("deprecation")
public class BloothActivity extends ListActivity {

	private static final int RESULT_FIAL_CODE = -1;
	private static final int RESULT_SUCCESS_CODE = 1;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Grows in step with mDeviceNames and is only changed on the UI thread, so row i of the list
	 * is always mDevices.get(i).
	 */
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> mDeviceNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mDeviceNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mDeviceNames);
		// 未选择设备就离开时返回-1
		setResult(RESULT_FIAL_CODE);
		Trace.i("BloothActivity+++++开始搜索蓝牙设备");
		// Scanning continues until a tap or onDestroy stops it; results arrive through
		// mLeScanCallback.
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The list and adapter are changed only on the UI thread, which keeps them in step
			// with what the ListView draws.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// BluetoothDevice equality compares addresses, so repeated advertisements from
					// one device add only one row.
					if (!mDevices.contains(device)) {
						mDevices.add(device);
						// 没有名字的设备显示地址
						String name = device.getName();
						mDeviceNames.add(name != null ? name : device.getAddress());
					}
				}
			});
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Stopping first means no rows are added after the choice is made.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		BluetoothDevice device = mDevices.get(position);
		Trace.i("BloothActivity+++++选择设备" + device.getAddress());
		Intent intent = new Intent();
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		setResult(RESULT_SUCCESS_CODE, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// 返回键等离开时也停止搜索
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		super.onDestroy();
	}
}
