/*
 * Answers system pairing requests for BluetoothPairer by supplying its stored PIN; bond state
 * broadcasts also reach it but are ignored.
 */
package com.lannotor.dol;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

final class PairingRequestReceiver extends BroadcastReceiver {
	final BluetoothPairer pairing;

	PairingRequestReceiver(BluetoothPairer pairing) {
		this.pairing = pairing;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice bluetoothdevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
		if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
			// pin must have been set by startListening before a request arrives; getBytes uses the
			// platform default charset.
			BluetoothPairer.setPin(bluetoothdevice, pairing.pin.getBytes());
			// Below API 18 the pairing is also confirmed and the user prompt is cancelled.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				BluetoothPairer.setPairingConfirmation(bluetoothdevice);
				BluetoothPairer.cancelPairingUserInput(bluetoothdevice);
			}
		}
	}
}
