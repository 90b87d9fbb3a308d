/*
 * Cordova plugin that bridges the web view and a native engine. It loads the native libraries,
 * passes JavaScript commands to the engine through sendToVM, and adds Bluetooth actions on top of
 * those BaseVMBridge handles. Discovery runs by starting and stopping the serviceDiscovery
 * service, pairing runs as a BluetoothPairTask on the Cordova thread pool, and the open scanner
 * link is kept in vmHandle until disconnectScanner drops it.
 */
package com.lannotor.dol;

import android.content.Intent;
import android.os.Environment;

import com.lannotor.Common;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DolVMBridge extends BaseVMBridge {
	/**
	 * Loaded in this order when the class initializes, before any native method below can be
	 * called.
	 */
	static 
	{
		System.loadLibrary("crystax");
		System.loadLibrary("tinyxml");
		System.loadLibrary("bzip2");
		System.loadLibrary("carvm");
	}
	protected String logTag;
	private final String startDiscoveryAction="startDiscovery"; 
	private final String stopDiscoveryAction="stopDiscovery"; 
	private final String setBTConnectAction="setBTConnect"; 
	private final String disconnectBTAction="disconnectBT";
	
	private DolUpdateChecker updater = null;
	ScannerConnection vmHandle=null;
	
	/**
	 * Disconnects and clears vmHandle, so a second call does nothing.
	 */
	final void disconnectScanner()
	{
		if(vmHandle!=null)
		{
			vmHandle.disconnect();
			vmHandle=null;
		}
	}
	
	public DolVMBridge()
	{
		logTag = "DolVMBridge";
	}
	
	public native String SetStatus(String strJson);
	public native void SetExternalDir (String externalDir);
	public native String GetVMConfig();
	public native boolean SetVehicleModemBTMac(String BTAddress);
	
	@Override
	protected final void sendToVM(JSONArray args, CallbackContext callbackContext) {
		try {
			int cmd=args.getInt(0);
			JSONObject obj=args.getJSONObject(1);
			String jobj=obj.toString();
			Common.logDebug(logTag,"[toVM] "+jobj);
			Common.writeFileLog("[toVM] "+jobj);
			if(6818==cmd)
				cordova.getThreadPool().execute(new NotifyEventRunnable(this,cmd,jobj));
			else
				NotifyEventToVM(cmd,jobj);
			callbackContext.success(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error("send_error_in_plugin");
		}
	}
	
	@Override
	protected final void checkAppUpdate(CallbackContext callbackContext) {
		// The checker is created and started once per plugin instance; later calls only report
		// success.
		if (updater == null) {
			updater = new DolUpdateChecker(activity);
			updater.checkForUpdate();
			updateChecked=true;
		}
		callbackContext.success();
	}
	
	
	private void executeAsync( String address, boolean encrypted)
	{
		cordova.getThreadPool().execute(new BluetoothPairTask(this,address,encrypted));
	}
	
	private void startDiscovery(CallbackContext callbackContext)
	{
		activity.startService(new Intent(activity, serviceDiscovery.class));
		callbackContext.success();
	}
	
	private void setBTConnect(JSONArray args,CallbackContext callbackContext)
	{
		try {
			String address=args.getString(0).toUpperCase();
			boolean encrypted = args.getBoolean(1);
			cordova.getThreadPool().execute(new BluetoothPairTask(this,address,encrypted));
			callbackContext.success();
		} catch (JSONException e) {
			callbackContext.error("Error: JSONException.");
		}
	}
	
	private void stopDiscovery(CallbackContext callbackContext)
	{
		activity.stopService(new Intent(activity, serviceDiscovery.class));
		callbackContext.success();
	}
	
	private void disconnectBT(CallbackContext callbackContext)
	{
		disconnectScanner();
		callbackContext.success();
	}
	
	@Override
	protected final void initializeEngine(JSONArray args, CallbackContext callbackContext)
	{
		try
		{
			// The external storage path is handed to native code before the base initialization
			// runs, and an exception from either step is returned as an error string.
			SetExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
			super.initializeEngine(args, callbackContext);
		}
		catch(Exception e)
		{
		   callbackContext.error(String.format("initializ_error: %s", e.toString()));
		}
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Base actions take priority: only actions the base returns false for reach the Bluetooth
		// branches, and an unknown action still returns false.
		boolean ret=super.execute(action, args, callbackContext);
		if(!ret)
		{
			if(startDiscoveryAction.equals(action))
			{
				activity.startService(new Intent(activity, serviceDiscovery.class));
				callbackContext.success();
				ret=true;
			}
			else if(stopDiscoveryAction.equals(action))
			{
				activity.stopService(new Intent(activity, serviceDiscovery.class));
				callbackContext.success();
				ret=true;				
			}
			else if(setBTConnectAction.equals(action))
			{
				try {
					// The address is upper-cased and args[1] is passed as the encrypted flag; the
					// task runs asynchronously, so success means only that it was queued.
					String address=args.getString(0).toUpperCase();
					boolean encrypted = args.getBoolean(1);
					cordova.getThreadPool().execute(new BluetoothPairTask(this,address,encrypted));
					callbackContext.success();
					ret=true;	
				} catch (JSONException e) {
					callbackContext.error("Error: JSONException.");
					// A bad argument is reported as an error, but the action still counts as
					// handled.
					ret=true;
				}
			}
			else if(disconnectBTAction.equals(action))
			{
				disconnectScanner();
				callbackContext.success();
				ret=true;	
			}
			
		}
		return ret;
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// activity is read only after super.initialize has run; the parser over the langtable XML
		// resource is stored in xmlParser.
		xmlParser = activity.getResources().getXml(R.xml.langtable);
	}
	
		@Override
	public void onDestroy() {
		disconnectScanner();
		super.onDestroy();
	}
	
}
