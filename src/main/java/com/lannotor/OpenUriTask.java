package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds the array and callback so Common.openUri can run with them later on whatever thread
 * runs this.
 */
final class OpenUriTask implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  OpenUriTask(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.openUri(this.jsonArray, this.callbackContext);
  }
}
