package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback so Common.access$100 can run with it later when this is run.
 */
final class ForwardCallbackTaskD implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  ForwardCallbackTaskD(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$100(this.common, this.callbackContext);
  }
}
