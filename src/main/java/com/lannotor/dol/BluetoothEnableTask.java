/*
 * Runs a timed scan window off the UI thread for serviceDiscovery. onPreExecute calls
 * restartDiscovery, doInBackground waits while the adapter is enabled, and onPostExecute cancels
 * any discovery still running and shows a toast if Bluetooth was off.
 */
package com.lannotor.dol;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

final class BluetoothEnableTask extends AsyncTask {
	private static final int MAX_ATTEMPTS = 10;

	private static final int POLL_INTERVAL_MS = 150;

	private static final int RESULT_DISABLED = 1;

	private static final int RESULT_DONE = 2;

	final serviceDiscovery discovery;

	BluetoothEnableTask(serviceDiscovery discovery) {
		this.discovery = discovery;
	}

	/**
	 * Sleeps in 150 ms steps until 10000 ms are used up, which is 67 sleeps or about 10 s, and
	 * returns early once discovery.stopped is set; a disabled adapter returns RESULT_DISABLED at
	 * once.
	 */
	private Integer checkBluetoothEnabled() {
		if (discovery.bluetoothAdapter.isEnabled()) {
			for (int i = 10000; i > 0;) {
				if (discovery.stopped) {
					return RESULT_DONE;
				}
				i -= POLL_INTERVAL_MS;
				SystemClock.sleep(POLL_INTERVAL_MS);
			}
			return RESULT_DONE;
		} else {
			return RESULT_DISABLED;
		}
	}

	private void finishDiscovery(Integer result) {
		if (discovery.bluetoothAdapter.isDiscovering()) {
			discovery.bluetoothAdapter.cancelDiscovery();
		}
		// Only RESULT_DISABLED shows the toast.
		if (RESULT_DONE != result && RESULT_DISABLED == result) {
			String msg = discovery.getApplicationContext().getResources()
					.getString(R.string.bt_disable);
			Toast.makeText(discovery, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return checkBluetoothEnabled();
	}

	@Override
	public final void onPostExecute(Object object) {
		finishDiscovery((Integer) object);
	}

	@Override
	public final void onPreExecute() {
		discovery.restartDiscovery();
	}

	@Override
	public final void onProgressUpdate(Object[] object) {
	}
}
