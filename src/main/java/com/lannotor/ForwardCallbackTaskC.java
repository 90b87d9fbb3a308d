package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds common, but only the callback is passed to Common.access$300 when run.
 */
final class ForwardCallbackTaskC implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  ForwardCallbackTaskC(Common common, CallbackContext callbackContext) {
	  this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.access$300(this.callbackContext);
  }
}
