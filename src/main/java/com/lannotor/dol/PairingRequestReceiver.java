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
		String s = intent.getAction();
		BluetoothDevice bluetoothdevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
		if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(s)) {
			BluetoothPairer.setPin(bluetoothdevice, pairing.pin.getBytes());
			if (Build.VERSION.SDK_INT < 18) {
				BluetoothPairer.setPairingConfirmation(bluetoothdevice);
				BluetoothPairer.cancelPairingUserInput(bluetoothdevice);
			}
		}
	}
}
