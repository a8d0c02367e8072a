package com.Bralatro.iMeter.sketch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.UUID;

/** The laser meter, played through Robolectric's Bluetooth shadows: a device the scan finds, whose
 *  GATT offers a serial characteristic that notifies and takes writes. */
public class FakeMeter {
	final BluetoothDevice device;
	/**
	 * Notify plus write is what ACSUtility looks for in a serial characteristic.
	 */
	final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
			BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	BluetoothGatt gatt;

	FakeMeter(String name) {
		device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		// With a CCC descriptor present, the app has to enable notifications by a descriptor write
		// before the port counts as open.
		serial.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		final BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(serial);
		// Runs when the app calls connectGatt. It keeps the GATT so the test can drive its
		// callbacks, and offers the service to discovery.
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			shadowOf(g).addDiscoverableService(service);
		});
	}

	/** A phone with Bluetooth LE, its adapter on or off. */
	static void phone(boolean bluetoothOn) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(bluetoothOn);
	}

	static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** A stored measurement as the meter sends it (33 bytes): type, date 2015-6-7 13:45:30 packed,
	 *  then the values, 4 bytes little-endian each. */
	public static byte[] record(int type, int... values) {
		return recordAt(0x46C7, 0x6DAF, type, values);
	}

	public static byte[] recordAt(int date, int time, int type, int... values) {
		// Layout of the 33 bytes: type at 0, date at 4-5 and time at 6-7 low byte first, values
		// from 8. Bytes 1-3 stay zero. Up to 6 values fit (8 + 6 * 4 = 32); a 7th writes past the
		// end and throws.
		byte[] r = new byte[33];
		r[0] = (byte) type;
		for (int i = 0; i < 4; i++) {
			// i = 0 and 1 take date's low and high byte, i = 2 and 3 take time's. For example, i =
			// 3 shifts time right by 8.
			r[4 + i] = (byte) ((i < 2 ? date : time) >> (i % 2 * 8));
		}
		for (int v = 0; v < values.length; v++) {
			for (int i = 0; i < 4; i++) {
				// Little-endian: 0x01020304 is stored as 04 03 02 01.
				r[8 + 4 * v + i] = (byte) (values[v] >> (8 * i));
			}
		}
		return r;
	}

	/** Taps the host's bluetooth icon, lets the scan find this meter, taps it in the list and hands
	 *  the choice back to the host, which opens the port; the meter accepts. Returns the scan screen. */
	BloothActivity connect(Activity host) {
		host.findViewById(R.id.blooth).performClick();
		Intent scan = shadowOf(host).getNextStartedActivity();
		BloothActivity list = Robolectric.buildActivity(BloothActivity.class, scan).setup().get();
		// The device is fed to the scan callback by hand, with an empty scan record.
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		idle();
		shadowOf(list.getListView()).performItemClick(0);
		shadowOf(host).receiveResult(scan, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The link is reported as connected only after the host has opened the port, so
		// connectGatt has already set gatt.
		shadowOf(gatt).notifyConnection(device.getAddress());
		idle();
		return list;
	}

	void dropLink() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
		idle();
	}

	/** What the app wrote to the meter last. */
	String lastCommand() {
		byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
		// null until the app has written something.
		return sent == null ? null : new String(sent);
	}

	void answer(byte... packet) {
		serial.setValue(packet);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serial);
		idle();
	}

	void answer(String text) {
		answer(text.getBytes());
	}

	/** Sends a record in the two packets the meter uses (20 + 13 bytes). */
	void answerRecord(byte[] record) {
		// The record is split at 20 bytes: 20 + 13 = 33.
		answer(Arrays.copyOfRange(record, 0, 20));
		answer(Arrays.copyOfRange(record, 20, 33));
	}

	/** Waits (the import writes from its own thread) until the app has written this command. */
	void awaitCommand(String command) throws InterruptedException {
		// Polls every 10 ms for up to 5 s, then idles so anything the write posted reaches the
		// main looper.
		for (long end = System.currentTimeMillis() + 5000; !command.equals(lastCommand()) && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		idle();
		assertEquals(command, lastCommand());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
