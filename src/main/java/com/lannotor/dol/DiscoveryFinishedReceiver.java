/*
 * On the discovery-finished broadcast, notifies serviceDiscovery first and then sends JavaScript a
 * message whose cmd is CMD_STOP_SCAN.
 */
package com.lannotor.dol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannotor.Common;

import org.json.JSONException;
import org.json.JSONObject;

final class DiscoveryFinishedReceiver extends BroadcastReceiver {
    final serviceDiscovery discovery;

    DiscoveryFinishedReceiver(serviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        discovery.onDiscoveryFinished();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cmd", serviceDiscovery.CMD_STOP_SCAN);
        } catch (JSONException e) {

        }
        // Sent even if the put failed, in which case the object carries no cmd.
        Common.sendToJs(jobj);
    }
}
