/*
 * Wraps a call to BaseVMBridge.suspendEngine with a stored Cordova CallbackContext, so it can be
 * posted or run as a Runnable.
 */
package com.lannotor.dol;

import org.apache.cordova.CallbackContext;

final class CallbackRunnable implements Runnable {
    final BaseVMBridge bridge;
    private final CallbackContext callbackContext;

    CallbackRunnable(BaseVMBridge vm, CallbackContext callback) {
        this.bridge          = vm;
        this.callbackContext = callback;
    }

    @Override
    public final void run() {
        bridge.suspendEngine(callbackContext);
    }
}
