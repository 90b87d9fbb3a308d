package com.lannotor.dol;

import com.lannotor.Common;
import com.lannotor.comm.link.DolLinkBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScannerConnection extends DolLinkBase {
	
	/**
	 * @param mac 设备Mac地址
	 */
	public ScannerConnection(String mac) {
		super(mac);
	}
	
	/**
	 * Only state 2 resets the link and reconnects. Any other state returns true and does nothing.
	 */
	private boolean startIfReady(int state) {
		if (2 == state) {
			resetConnection();
			return tryConnect();
		}
		return true;
	}
	
	@Override
	public final void setMac(String mac) {
		super.setMac(mac);
	}
	
	public final synchronized boolean isReady() {
		return tryConnect();
	}
	
	@Override
	public final void startReading() {
		// The flag is set in StreamReaderTask.onPreExecute, so only one reader task runs at a
		// time.
		if (!readerRunning) {
			// executeOnExecutor exists from API 11. Older versions use plain execute.
			if (sdkVersion >= 11) {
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
		resetConnection();
	}
	
	@Override
	public final void sendDoneToJs() {
		try {
			JSONObject jsonObject = new JSONObject();
			// 6953 equals serviceDiscovery.CMD_SCAN_DONE.
			jsonObject.put("cmd", 6953);
			jsonObject.put("para1", BLE_device);
			Common.sendToJs(jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
}
