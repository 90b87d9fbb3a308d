package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds common, but only the callback is passed to Common.readUiConfig when run.
 */
final class ReadUiConfigTask implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  ReadUiConfigTask(Common common, CallbackContext callbackContext) {
	  this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.readUiConfig(this.callbackContext);
  }
}
