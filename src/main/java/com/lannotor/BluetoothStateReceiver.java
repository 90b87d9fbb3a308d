/*
 * Receives Bluetooth adapter broadcasts. On a state change it forwards the new state to the
 * JavaScript side as cmd 23300, and it settles any pending btEnableCallback on the shared Common.
 * Other actions are ignored.
 */
package com.lannotor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannotor.dol.R;

import org.json.JSONObject;

final class BluetoothStateReceiver extends BroadcastReceiver {
  final Common common;

  BluetoothStateReceiver(Common common) {
	  this.common = common;
  }

  @Override
  @SuppressLint("UseValueOf")
  public void onReceive(Context context, Intent intent) {
	  JSONObject rep;
	  String action = intent.getAction();
	  // Sampled once from the static Common.jsCallback; when it is null no JSON is sent, but the
	  // switch below still runs.
	  boolean isNotify = (Common.jsCallback != null);
	  if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
		  // A missing extra yields BluetoothAdapter.ERROR, which is forwarded and then matches the
		  // default branch.
		  int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		  if (isNotify) {
			  // Any failure building or sending the message is swallowed so the callback handling
			  // below still runs.
			  try {
				  rep = new JSONObject();
				  rep.put("cmd", 23300);
				  rep.put("state", state);
				  Common.sendToJs(rep);
			  } catch (Exception e) {
				  // do nothing
			  }
		  }

		  // Only OFF and ON answer btEnableCallback, each then clearing it. Intermediate
		  // states are forwarded only.
		  switch (state) {
		  case BluetoothAdapter.STATE_OFF:
			  if (common.btEnableCallback != null) {
				  Common.logDebug(Common.TAG, "[checkBTEnabledAction] BluetoothAdapter.STATE_OFF");
				  // The failure text comes from the activity's bt_fail string resource.
				  String error = common.activity.getResources().getString(R.string.bt_fail);
				  common.btEnableCallback.error(error);
				  common.btEnableCallback = null;
			  }
			  break;
		  case BluetoothAdapter.STATE_ON:
			  if (common.btEnableCallback != null) {
				  Common.logDebug(Common.TAG, "[checkBTEnabledAction] BluetoothAdapter.STATE_ON");
				  common.btEnableCallback.success();
				  common.btEnableCallback = null;
			  }
			  break;
		  default:
			  break;
		  }
	  }
  }
}
