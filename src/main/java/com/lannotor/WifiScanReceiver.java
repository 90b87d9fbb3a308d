/*
 * Turns a Wi-Fi scan broadcast into a JSON array of the WifiManager's results, each with SSID,
 * BSSID, signal level, capabilities and hasConf 0, and answers a pending Common.wifiScanCallback
 * with it.
 */
package com.lannotor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WifiScanReceiver extends BroadcastReceiver {
  final Common common;
  private final WifiManager wifiManager;

  WifiScanReceiver(Common common, WifiManager wifiManager) {
	this.common = common;
	this.wifiManager = wifiManager;
  }

  @Override
  @SuppressLint("UseValueOf")
  public void onReceive(Context context, Intent intent) {
	List<ScanResult> results = this.wifiManager.getScanResults();
    JSONObject info;
    JSONArray nwlist = new JSONArray();
    for (ScanResult result : results) {
      // With wifiScanFlag set, only SSIDs containing "gen3ap" in any case are kept; otherwise
      // every result is.
      if (!common.wifiScanFlag || result.SSID.toLowerCase(Locale.ENGLISH).contains("gen3ap")) {
        try {
          info = new JSONObject();
          info.put("SSID", result.SSID);  
          info.put("BSSID", result.BSSID);
          // RSSI is bucketed into 5 levels, 0 to 4.
          info.put("level", WifiManager.calculateSignalLevel(result.level, 5));
          info.put("capabilities", result.capabilities);
          info.put("hasConf", 0);
          nwlist.put(info);
        } catch (JSONException e) {
          //  to do nothing
        }
      }
    }
    if (common.wifiScanCallback != null) {
      Common.logDebug(Common.TAG, "WIFI: " + nwlist.toString());
      // The receiver unregisters itself before answering and both fields are cleared, so each
      // request is answered once.
      common.activity.unregisterReceiver(common.wifiScanReceiver);
      common.wifiScanCallback.success(nwlist);
      common.wifiScanReceiver = null;
      common.wifiScanCallback = null;
    }
  }
}
