package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback so Common.takeSshot can run with it later when this is run.
 */
final class TakeSshotTask implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  TakeSshotTask(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.takeSshot(this.callbackContext);
  }
}
