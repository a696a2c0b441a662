package com.valnezo.bluetooth;

import android.app.Activity;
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
		if ("android.bluetooth.device.action.FOUND".equals(action)) {
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			Log.i("===RRR===", "Bluetooth device found: " + device.getName() + " --- " + device.getAddress());
			((Activity) context).runOnUiThread(new DeviceFoundTask(this, device));
		} else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
			Log.v("===RRR===", "Bluetooth devices discovery finished");
		}
	}
}
