package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds the array and callback so Common.access$1800 can run with them later on whatever thread
 * runs this.
 */
final class ForwardArrayTaskB implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  ForwardArrayTaskB(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$1800(this.common, this.jsonArray, this.callbackContext);
  }
}
