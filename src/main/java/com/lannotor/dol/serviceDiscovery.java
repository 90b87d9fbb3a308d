/*
 * Unbound Android service that drives Bluetooth device discovery. onCreate builds the receivers,
 * and the found and name-changed receivers are both DeviceFoundReceiver instances. onStartCommand
 * registers all three receivers once and, if the adapter is not already discovering, runs
 * BluetoothEnableTask. The receiversRegistered flag prevents double registration and avoids
 * unregistering receivers that were never registered. onDestroy sets stopped, cancels any running
 * discovery and unregisters the receivers. restartDiscovery and onDiscoveryFinished toggle the
 * stopped flag, which helper classes in the package can read.
 */
package com.lannotor.dol;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 服务-搜索蓝牙设备
 */
public class serviceDiscovery extends Service {
	/**
	 * The four command codes run 6950 to 6953.
	 */
	protected static final int CMD_START_SCAN = 6950;
	
	/**
	 * Command code for stopping a scan, next after CMD_START_SCAN.
	 */
	protected static final int CMD_STOP_SCAN = 6951;
	
	/**
	 * Public so other classes can use it in messages to JavaScript.
	 */
	public static final int CMD_SCAN_RESULT = 6952;
	
	/**
	 * Also sent by ScannerConnection when a device connection is lost.
	 */
	public static final int CMD_SCAN_DONE = 6953;
	
	/**
	 * Intent extra key for a found device's type.
	 */
	protected static final String EXTRA_DEVICE_TYPE = "android.bluetooth.device.extra.DEVICE_TYPE";
	
	/**
	 * 是否在注册接收器状态
	 */
	private boolean receiversRegistered = false;
	
	/**
	 * Fetched once when the service object is constructed and used for every discovery call.
	 */
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	/**
	 * Set true when discovery finishes or the service is destroyed, and false when discovery
	 * restarts.
	 */
	boolean stopped;
	
	/**
	 * 重启搜索
	 */
	void restartDiscovery() {
		stopped = false;
		
		// startDiscovery returns at once; the end of the scan arrives later as
		// ACTION_DISCOVERY_FINISHED, which finishedReceiver catches.
		bluetoothAdapter.startDiscovery();
	}
	
	/**
	 * 搜索结束: ends the running scan
	 */
	void onDiscoveryFinished() {
		stopped = true;
	}
	
	private void registerReceivers() {
		// Same registration as in onStartCommand, guarded by the same flag.
		if (!receiversRegistered) {
			registerReceiver(finishedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			registerReceiver(nameChangedReceiver, new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED));
			
			receiversRegistered = true;
		}
	}
	
	private static void noop() {
	
	}
	
	/**
	 * 取消接收器注册
	 */
	private void unregisterReceivers() {
		if (receiversRegistered) {
			unregisterReceiver(finishedReceiver);
			unregisterReceiver(foundReceiver);
			unregisterReceiver(nameChangedReceiver);
		}
		
		// The flag is cleared in every case, so a later registration starts fresh.
		receiversRegistered = false;
	}
	
	/**
	 * 声明所扫描到设备的广播接收器
	 */
	private BroadcastReceiver foundReceiver;
	
	/**
	 * 声明扫描完成的广播接收器
	 */
	private BroadcastReceiver finishedReceiver;
	
	private BroadcastReceiver nameChangedReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// commands.
		return null;
	}
	
	@Override
	public void onCreate() {
		// The receivers are created here, before onStartCommand registers them.
		foundReceiver = new DeviceFoundReceiver(this);
		finishedReceiver = new DiscoveryFinishedReceiver(this);
		// Name changes are handled by the same receiver class as found devices.
		nameChangedReceiver = new DeviceFoundReceiver(this);
	}
	
	@Override
	public void onDestroy() {
		stopped = true;
		
		super.onDestroy();
		
		// Cancels any running scan so the adapter does not keep discovering after the service is
		// gone.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		
		// Unregisters only receivers that were registered; unregistering one that was not
		// registered would throw.
		if (receiversRegistered) {
			unregisterReceiver(finishedReceiver);
			unregisterReceiver(foundReceiver);
			unregisterReceiver(nameChangedReceiver);
		}
		
		receiversRegistered = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!receiversRegistered) {
			registerReceiver(finishedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			registerReceiver(nameChangedReceiver, new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED));
			
			receiversRegistered = true;
		}
		
		// A scan that is already running is left alone, so BluetoothEnableTask runs only when the
		// adapter is idle.
		if (!bluetoothAdapter.isDiscovering()) {
			new BluetoothEnableTask(this).execute("");
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
