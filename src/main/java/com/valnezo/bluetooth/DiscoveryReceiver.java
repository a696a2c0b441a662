/*
 * Receives discovery broadcasts for a BluetoothService and forwards each found device to its
 * listener on the UI thread through a DeviceFoundTask.
 */
package com.valnezo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class DiscoveryReceiver extends BroadcastReceiver {

	final BluetoothService service;

	DiscoveryReceiver(BluetoothService service) {
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The cast of context to Activity below depends on the receiver being registered through
		// an Activity, as BluetoothService.enable does.
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			Log.i("===RRR===", "Bluetooth device found: " + device.getName() + " --- " + device.getAddress());
			((Activity) context).runOnUiThread(new DeviceFoundTask(this, device));
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			Log.v("===RRR===", "Bluetooth devices discovery finished");
		}
	}
}
