/*
 * Runs one BLE serial link at a time through Android's GATT client. openPort starts a connection,
 * and gattCallback then moves through connect, service discovery and enabling notifications before
 * didOpenPort reports success. After that, writePort sends packets and onCharacteristicChanged
 * delivers incoming ones. mCharacteristic doubles as the "port is usable" marker, and bClosing
 * flags disconnects this class caused itself so they are not reported twice. Every call into
 * userCallback is posted to the main looper, and init has to run before openPort because
 * connectGatt uses the stored context.
 */
package com.Bralatro.iMeter.sketch.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 蓝牙BLE串口：连接测距仪，打开通知，收发数据包。
 * 所有回调都在主线程上执行。
 */
@SuppressWarnings("deprecation")
public class ACSUtility {

	// 客户端特征配置描述符（打开通知）
	private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static ACSUtility instance;

	private Context context;
	private IACSUtilityCallback userCallback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BluetoothGatt mGatt;
	private volatile BluetoothGattCharacteristic mCharacteristic;
	private blePort currentPort;
	// 主动关闭时置位，此时的断开不再当作掉线上报
	private volatile boolean bClosing = false;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ACSUtility getInstance() {
		if (instance == null) {
			instance = new ACSUtility();
		}
		return instance;
	}

	/**
	 * Keeps the context and callback for later connections, then posts utilReadyForUse so the
	 * caller hears of readiness on the main thread, after init has returned.
	 */
	public void init(Context context, IACSUtilityCallback callback) {
		this.context = context;
		this.userCallback = callback;
		// A final local copy is captured, so the posted Runnable uses this callback even if init
		// is called again before it runs.
		final IACSUtilityCallback cb = callback;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.utilReadyForUse();
			}
		});
	}

	/**
	 * Only starts the connection; the outcome arrives later as didOpenPort. Clearing bClosing and
	 * mCharacteristic drops state left by an earlier port, so an early disconnect counts as a
	 * failed open. autoConnect is false, which requests a direct connection.
	 */
	public void openPort(blePort port) {
		Trace.i("ACSUtility打开端口++++++" + port._device.getAddress());
		currentPort = port;
		bClosing = false;
		mCharacteristic = null;
		mGatt = port._device.connectGatt(context, false, gattCallback);
	}

	/**
	 * bClosing is set before disconnect so any disconnect callback is skipped in
	 * onConnectionStateChange, and didClosePort is posted here instead.
	 */
	public void closePort() {
		Trace.i("ACSUtility关闭端口++++++");
		bClosing = true;
		mCharacteristic = null;
		mGatt.disconnect();
		mGatt.close();
		mGatt = null;
		reportClosed();
	}

	// 在主线程上报端口已关闭
	private void reportClosed() {
		// Captures currentPort now, so a later openPort cannot change which port the posted
		// callback names.
		final blePort port = currentPort;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				userCallback.didClosePort(port);
			}
		});
	}

	/**
	 * Sends one packet by setting it as the serial characteristic's value; its completion comes
	 * back later through onCharacteristicWrite as didPackageSended.
	 */
	public void writePort(byte[] value) {
		BluetoothGattCharacteristic c = mCharacteristic;
		c.setValue(value);
		mGatt.writeCharacteristic(c);
	}

	// 找到既能通知又能写入的特征
	private BluetoothGattCharacteristic findSerialCharacteristic(BluetoothGatt gatt) {
		// Services and characteristics are checked in the order discovery returned them, and the
		// first match wins; with no match the result is null and the open fails.
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				int props = c.getProperties();
				if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
						&& (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
								| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					return c;
				}
			}
		}
		return null;
	}

	// 端口打开完成（成功或失败）
	private void portOpened(BluetoothGatt gatt, final boolean success) {
		// Every open attempt ends here. On failure, bClosing is set before disconnecting so the
		// resulting disconnect is not reported again as a closed port, and the gatt is closed. On
		// success the connection is left running. In both cases didOpenPort is posted on the main
		// thread.
		if (!success) {
			mCharacteristic = null;
			bClosing = true;
			gatt.disconnect();
			gatt.close();
		}
		Trace.i("ACSUtility端口打开结果++++++" + success);
		final blePort port = currentPort;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				userCallback.didOpenPort(port, success);
			}
		});
	}

	/**
	 * One callback object shared by every connection. Its methods are called off the main thread,
	 * which is why each user notification goes through mainHandler.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Trace.i("ACSUtility连接状态++++++status=" + status + " newState=" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Service discovery is the next step after connecting; if it cannot even start,
				// the open fails at once.
				if (!gatt.discoverServices()) {
					portOpened(gatt, false);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && !bClosing) {
				// Disconnects that closePort or a failed open caused have bClosing set, so they
				// never reach this branch.
				if (mCharacteristic == null) {
					// 端口还没打开就断开了：上报打开失败
					portOpened(gatt, false);
					return;
				}
				// 连接断开（不是主动关闭的）
				mCharacteristic = null;
				gatt.close();
				reportClosed();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery ends the open attempt with a failure report.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				portOpened(gatt, false);
				return;
			}
			BluetoothGattCharacteristic c = findSerialCharacteristic(gatt);
			if (c == null) {
				Trace.e("ACSUtility没有找到串口特征++++++");
				portOpened(gatt, false);
				return;
			}
			// Enables local delivery of notifications for c. Without a configuration descriptor to
			// write, the port counts as open right away.
			gatt.setCharacteristicNotification(c, true);
			BluetoothGattDescriptor descriptor = c.getDescriptor(CCC_DESCRIPTOR);
			if (descriptor == null) {
				mCharacteristic = c;
				portOpened(gatt, true);
				return;
			}
			// 写入描述符后，在 onDescriptorWrite 中完成打开
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// mCharacteristic is set as soon as the write is queued, so a disconnect from here on
			// is reported as a closed port rather than a failed open.
			if (gatt.writeDescriptor(descriptor)) {
				mCharacteristic = c;
			} else {
				portOpened(gatt, false);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Finishes the open begun in onServicesDiscovered; any non-success status fails it and
			// tears the connection down.
			portOpened(gatt, status == BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The value is cloned so the posted Runnable keeps this packet's bytes even if a later
			// notification replaces the characteristic's value first.
			final byte[] data = characteristic.getValue().clone();
			final blePort port = currentPort;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					userCallback.didPackageReceived(port, data);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
			// Only the status is passed on; the callback is not told which packet was written.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					userCallback.didPackageSended(status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}
	};

	/**
	 * 一个可连接的串口（BLE设备）
	 */
	public class blePort {
		/**
		 * The device that connectGatt is called on; its address also goes into the log.
		 */
		private final BluetoothDevice _device;

		public blePort(BluetoothDevice device) {
			_device = device;
		}
	}

	/**
	 * 串口事件回调（在主线程上调用）
	 */
	public interface IACSUtilityCallback {
		void utilReadyForUse();

		void didFoundPort(blePort port);

		void didFinishedEnumPorts();

		/**
		 * bSuccess is false in these cases: discovery could not start or failed, no serial
		 * characteristic was found, the descriptor write was not queued or failed, or the link
		 * dropped before mCharacteristic was set.
		 */
		void didOpenPort(blePort port, Boolean bSuccess);

		/**
		 * Called both after closePort and when an open link drops on its own.
		 */
		void didClosePort(blePort port);

		void didPackageSended(boolean succeed);

		/**
		 * Receives a private copy of one notification's bytes.
		 */
		void didPackageReceived(blePort port, byte[] packageToSend);

		void heartbeatDebug();
	}
}
