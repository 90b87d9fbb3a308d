package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds common, but only the array and callback are passed to Common.access$400 when run.
 */
final class ForwardArrayTaskD implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  ForwardArrayTaskD(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$400(this.jsonArray, this.callbackContext);
  }
}
