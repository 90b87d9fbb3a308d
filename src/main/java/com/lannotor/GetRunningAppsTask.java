package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds common, but only the array and callback are passed to Common.getRunningApps when run.
 */
final class GetRunningAppsTask implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  GetRunningAppsTask(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.getRunningApps(this.jsonArray, this.callbackContext);
  }
}
