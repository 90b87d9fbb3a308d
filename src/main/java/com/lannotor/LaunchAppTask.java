package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds the array and callback so Common.launchApp can run with them later on whatever thread
 * runs this.
 */
final class LaunchAppTask implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  LaunchAppTask(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.launchApp(this.jsonArray, this.callbackContext);
  }
}
