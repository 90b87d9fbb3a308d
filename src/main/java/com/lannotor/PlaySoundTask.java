package com.lannotor;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Holds the array and callback so Common.playSound can run with them later on whatever thread
 * runs this.
 */
final class PlaySoundTask implements Runnable {
  final Common common;
  private final JSONArray jsonArray;
  private final CallbackContext callbackContext;

  PlaySoundTask(Common common, JSONArray jsonArray, CallbackContext callbackContext) {
	this.common = common;
    this.jsonArray = jsonArray;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.playSound(this.jsonArray, this.callbackContext);
  }
}
