/*
 * Drives Bluetooth pairing with a fixed PIN. Static helpers call BluetoothDevice methods by
 * reflection, and an instance holds the PIN plus a PairingRequestReceiver that uses those helpers
 * when the system asks to pair. startListening stores the PIN before registering the receiver,
 * because the receiver reads pin as each request arrives; stopListening unregisters it. Each
 * reflective helper returns false when its call throws.
 */
package com.lannotor.dol;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class BluetoothPairer {
	public BluetoothPairer(Context context) {
		this.context = context;
	}

	Context context;

	BroadcastReceiver pairingReceiver;

	String pin;

	private static String getPin(BluetoothPairer pairing) {
		return pairing.pin;
	}

	/**
	 * Looks up the public createBond method on the device's runtime class and returns its boolean
	 * result, or false if the lookup or the invocation fails.
	 */
	public static boolean createBond(BluetoothDevice bluetoothdevice) {
		boolean flag = false;
		try {
			flag = ((Boolean) bluetoothdevice.getClass().getMethod("createBond")
					.invoke(bluetoothdevice)).booleanValue();

			return flag;
		} catch (SecurityException securityexception) {

		} catch (IllegalArgumentException illegalargumentexception) {

		} catch (Exception exception)
		{
			return flag;
		}
		return flag;
	}

	// Starts bonding when the device is not bonded yet; reports whether it was started.
	private static boolean bondIfUnbonded(BluetoothDevice bluetoothdevice) {
		boolean started = false;
		// The result of createBond is ignored: true means bonding was requested because the state
		// was BOND_NONE, not that bonding actually began.
		if (BluetoothDevice.BOND_NONE == bluetoothdevice.getBondState()) {
			createBond(bluetoothdevice);
			started = true;
		}
		return started;
	}

	/**
	 * getDeclaredMethod finds only a setPin declared on the runtime class itself, not an inherited
	 * one; the bytes are passed as its single byte array argument.
	 */
	public static boolean setPin(BluetoothDevice bluetoothdevice, byte abyte[]) {
		boolean flag = false;
		try {
			flag = ((Boolean) bluetoothdevice.getClass()
					.getDeclaredMethod("setPin", new Class[] { byte[].class })
					.invoke(bluetoothdevice, new Object[] { abyte })).booleanValue();
			return flag;
		} catch (SecurityException securityexception) {
			return flag;
		} catch (IllegalArgumentException illegalargumentexception) {

		} catch (Exception exception) {
			return flag;
		}
		return flag;
	}

	public static boolean cancelPairingUserInput(BluetoothDevice bluetoothdevice) {
		boolean flag = false;
		try {
			flag = ((Boolean) bluetoothdevice.getClass()
					.getMethod("cancelPairingUserInput")
					.invoke(bluetoothdevice)).booleanValue();

			return flag;
		} catch (SecurityException securityexception) {

		} catch (IllegalArgumentException illegalargumentexception) {

		} catch (Exception exception) {
			return flag;
		}
		return flag;
	}

	public static boolean setPairingConfirmation(
			BluetoothDevice bluetoothdevice) {
		boolean flag = false;
		try {

			// Passes true, which accepts the pairing without asking the user.
			flag = ((Boolean) bluetoothdevice.getClass()
					.getMethod("setPairingConfirmation", boolean.class)
					.invoke(bluetoothdevice, Boolean.valueOf(true)))
					.booleanValue();

			return flag;
		} catch (SecurityException securityexception) {
			return flag;
		} catch (IllegalArgumentException illegalargumentexception) {

		} catch (Exception exception) {
			return flag;
		}
		return flag;
	}

	private void registerPairingReceiver() {
		if (context != null) {
			// A new receiver is created on each call; without a Context nothing is registered and
			// pairing requests are not handled here.
			pairingReceiver = new PairingRequestReceiver(this);

			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			intentfilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
			context.registerReceiver(pairingReceiver, intentfilter);
		}
	}

	private void startListening(String s) {
		pin = s;
		registerPairingReceiver();
	}

	private void unregisterPairingReceiver() {
		// Does nothing when no receiver was ever registered or no Context is set.
		if (context != null && pairingReceiver != null)
			context.unregisterReceiver(pairingReceiver);
	}

	private void stopListening() {
		unregisterPairingReceiver();
	}
}
