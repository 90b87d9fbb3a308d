package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback so Common.access$600 can run with it later when this is run.
 */
final class ForwardCallbackTaskF implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  ForwardCallbackTaskF(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$600(this.common, this.callbackContext);
  }
}
