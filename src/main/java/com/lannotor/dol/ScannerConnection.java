/*
 * Connection to one device addressed by MAC, built on DolLinkBase, that reads its input through a
 * background StreamReaderTask. When the connection is lost, it tells the JavaScript side by
 * sending a scan-done command that carries the address. The shared reading flag, which the task
 * sets and clears, keeps a second reader from starting while one is active.
 */
package com.lannotor.dol;

import android.os.Build;

import com.lannotor.Common;
import com.lannotor.bluetooth.DolLinkBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScannerConnection extends DolLinkBase {
	
	/**
	 * @param mac 设备Mac地址
	 */
	public ScannerConnection(String mac) {
		super(mac);
	}
	
	private boolean startIfReady(int state) {
		// State 2 forces a disconnect and a fresh connect, and the connect result is returned; any
		// other state reports true without touching the link.
		if (2 == state) {
			disconnect();
			return connect();
		}
		return true;
	}
	
	@Override
	public final void setAddress(String mac) {
		super.setAddress(mac);
	}
	
	public final synchronized boolean isReady() {
		return connect();
	}
	
	@Override
	public final void startReadTask() {
		if (!reading) {
			// Honeycomb and later run the task on the executor field, while earlier versions use
			// plain execute.
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				new StreamReaderTask(this).executeOnExecutor(executor, new String[0]);
			} else {
				new StreamReaderTask(this).execute("");
			}
		}
	}
	
	/**
	 * 检查连接是否正常
	 */
	private boolean isRunning() {
		return connected;
	}
	
	/**
	 * 重置连接
	 */
	private void restartConnection() {
		disconnect();
	}
	
	@Override
	public final void onConnectionLost() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cmd", serviceDiscovery.CMD_SCAN_DONE);
			// para1 carries the MAC address so the page knows which device dropped.
			jsonObject.put("para1", address);
			Common.sendToJs(jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
}
