package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds the array and callback so Common.connectWifi can run with them later on whatever thread
 * runs this.
 */
final class ConnectWifiTask implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  ConnectWifiTask(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.connectWifi(this.jsonArray, this.callbackContext);
  }
}
