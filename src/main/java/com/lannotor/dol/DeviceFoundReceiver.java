/*
 * Turns each discovered Bluetooth device whose name begins with AUTOLAND into a JSON message for
 * the JavaScript side, tagged with serviceDiscovery.CMD_START_SCAN.
 */
package com.lannotor.dol;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannotor.Common;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceFoundReceiver extends BroadcastReceiver {
    final serviceDiscovery discovery;

    DeviceFoundReceiver(serviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        String name = device.getName();
        // Devices reporting no name are skipped along with the ones that don't match.
        if (name != null && name.startsWith("AUTOLAND")) {
            JSONObject jobj = new JSONObject();
            // A JSONException from any put drops the whole message for this device.
            try {
                Bundle localBundle = intent.getExtras();
                jobj.put("NAME", name);
                // The RSSI and class extras are stringified as found, so a missing extra becomes
                // the text null.
                jobj.put(
                        "RSSI",
                        String.valueOf(localBundle
                                .get("android.bluetooth.device.extra.RSSI")));
                jobj.put(
                        "COD",
                        String.valueOf(localBundle
                                .get("android.bluetooth.device.extra.CLASS")));
                // Bond state is sent as the string true or false, not as a JSON boolean; any state
                // other than bonded, including bonding, gives false.
                jobj.put("BOND",
                        device.getBondState() == BluetoothDevice.BOND_BONDED ? "true"
                                : "false");
                jobj.put("MAC", device.getAddress());
                jobj.put("cmd", serviceDiscovery.CMD_START_SCAN);
                Common.sendToJs(jobj);
            } catch (JSONException e) {
            }
        }
    }
}
