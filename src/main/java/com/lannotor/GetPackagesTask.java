package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback so Common.getPackages can run with it later when this is run.
 */
final class GetPackagesTask implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  GetPackagesTask(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.getPackages(this.callbackContext);
  }
}
