package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds common, but only the callback is passed to Common.access$800 when run.
 */
final class ForwardCallbackTaskE implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  ForwardCallbackTaskE(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$800(this.callbackContext);
  }
}
