package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds common, but only the array and callback are passed to Common.access$900 when run.
 */
final class ForwardArrayTaskC implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  ForwardArrayTaskC(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$900(this.jsonArray, this.callbackContext);
  }
}
