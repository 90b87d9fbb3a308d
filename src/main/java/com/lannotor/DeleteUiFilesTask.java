package com.lannotor;

import org.apache.cordova.CallbackContext;

/**
 * Holds common, but only the callback is passed to Common.deleteUiFiles when run.
 */
final class DeleteUiFilesTask implements Runnable {
  final Common common;
  private final CallbackContext callbackContext;

  DeleteUiFilesTask(Common common, CallbackContext callbackContext) {
	this.common = common;
    this.callbackContext = callbackContext;
  }

  @Override
  public void run() {
    Common.deleteUiFiles(this.callbackContext);
  }
}
