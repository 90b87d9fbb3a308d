/*
 * Maps four Cordova action names to handlers. sendToVM and checkAppUpdate go to the subclass,
 * initializeEngine loads resource messages and then succeeds, and suspendEngine is run through the
 * Cordova thread pool. initialize sets activity from the Cordova interface, so activity stays null
 * until Cordova calls it. Any other action name makes execute return false.
 */
package com.lannotor.dol;

import android.content.res.XmlResourceParser;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Base of the VM plugin: answers the engine actions and leaves the others to the subclass.
 */
public abstract class BaseVMBridge extends CordovaPlugin {
	private final String sendToVMAction = "sendToVM";
	private final String checkAppUpdateAction = "checkAppUpdate";
	private final String initializeEngineAction = "initializeEngine";
	private final String suspendEngineAction = "suspendEngine";

	protected CordovaActivity activity = null;
	protected boolean updateChecked = false;
	protected XmlResourceParser xmlParser = null;

	/**
	 * This method is declared native, so calling it needs its native library already loaded;
	 * otherwise Java throws UnsatisfiedLinkError.
	 */
	public native void NotifyEventToVM(int cmd, String json);

	protected abstract void sendToVM(JSONArray args, CallbackContext callbackContext);

	protected abstract void checkAppUpdate(CallbackContext callbackContext);

	protected void initializeEngine(JSONArray args, CallbackContext callbackContext) {
		// The handler is bound to the main looper, so messages sent to it are handled on the UI
		// thread; success is sent as soon as the call returns.
		JniMessageHelper.loadResourceMessages(new SilentHandler(Looper.getMainLooper()), xmlParser);
		callbackContext.success();
	}

	void suspendEngine(CallbackContext callbackContext) {
		callbackContext.success();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// The constant is on the left of equals, so a null action matches nothing and falls
		// through to return false.
		if (sendToVMAction.equals(action)) {
			sendToVM(args, callbackContext);
		} else if (checkAppUpdateAction.equals(action)) {
			checkAppUpdate(callbackContext);
		} else if (initializeEngineAction.equals(action)) {
			initializeEngine(args, callbackContext);
		} else if (suspendEngineAction.equals(action)) {
			// Only this action leaves the calling thread, so execute returns true before any
			// answer is sent.
			cordova.getThreadPool().execute(new CallbackRunnable(this, callbackContext));
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		activity = (CordovaActivity) cordova.getActivity();
	}
}
