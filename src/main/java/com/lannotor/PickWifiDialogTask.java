package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback so Common.pickWifiDialog can run with it later when this is run.
 */
final class PickWifiDialogTask implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  PickWifiDialogTask(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    this.common.pickWifiDialog(this.callbackContext);
  }
}
