package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback so Common.getLangTable can run with it later when this is run.
 */
final class GetLangTableTask implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  GetLangTableTask(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.getLangTable(this.callbackContext);
  }
}
