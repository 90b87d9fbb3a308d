/*
 * Pairs with a Bluetooth device by MAC address when it is not yet bonded, then connects either the
 * vehicle modem or a scanner through the DolVMBridge owner. It reports the result to script code
 * as one JSON packet. Pairing registers a receiver for pairing-request and bond-state broadcasts,
 * starts bonding, polls the bond state once a second for up to 60 seconds, and then unregisters
 * the receiver. Because it sleeps and polls, it blocks whichever thread runs it.
 */
package com.lannotor.dol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.lannotor.Common;

import org.json.JSONException;
import org.json.JSONObject;

final class BluetoothPairTask implements Runnable {
    final DolVMBridge owner;
    private final String address;
    /**
     * Chooses between owner.SetVehicleModemBTMac and opening a new ScannerConnection.
     */
    private final boolean useVehicleModem;
    BluetoothPairTask(DolVMBridge owner, String mac, boolean useVehicleModem) {
        this.owner = owner;
        this.address = mac;
        this.useVehicleModem = useVehicleModem;
    }

    @Override
    public final void run() {
        final JSONObject packet = new JSONObject();
        final long tick = System.currentTimeMillis();
        boolean txTimeout = false;
        boolean vmConnected = false;
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC string.
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

        // A device that is already bonded, or is bonding, skips the whole pairing step.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            final BluetoothPairer pairer = new BluetoothPairer(owner.activity);
            // The PIN is set on the pairer before the receiver is created with that pairer.
            pairer.pin = "5191";
            if (pairer.context != null) {
                pairer.pairingReceiver = new PairingRequestReceiver(pairer);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
                filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                pairer.context.registerReceiver(pairer.pairingReceiver, filter);
            }
            // The bond state is rechecked so that bonding is not started if it changed after
            // registration.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                BluetoothPairer.createBond(device);
            }

            // 최대 60초 동안 페어링 완료를 기다림
            while (true) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    break;
                }
                // The timeout is measured from the start of run, so 61 s without reaching
                // BOND_BONDED sets txTimeout.
                if (System.currentTimeMillis() - tick > 60000) {
                    txTimeout = true;
                    break;
                }
                try {
                    // Interrupts are swallowed and polling simply continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            // Unregisters only if a receiver was registered above.
            if (pairer.context != null && pairer.pairingReceiver != null) {
                pairer.context.unregisterReceiver(pairer.pairingReceiver);
            }
        }

        // After a pairing timeout, no connection is attempted.
        if (!txTimeout) {
            if (useVehicleModem) {
                vmConnected = owner.SetVehicleModemBTMac(address);
            } else {
                // Any existing scanner connection is dropped before vmHandle is replaced.
                owner.disconnectScanner();
                owner.vmHandle = new ScannerConnection(address);
                vmConnected = owner.vmHandle.isReady();
            }
        }

        try {
            packet.put("cmd", serviceDiscovery.CMD_SCAN_RESULT);
            // para1 is 1 only when there was no timeout and the connection reported ready;
            // otherwise it is 0.
            packet.put("para1", (txTimeout || !vmConnected) ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Common.sendToJs(packet);
    }
}
