/*
 * Carries one discovered device to the UI thread, where run passes it to the service's listener
 * through onDeviceFound.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothDevice;

final class DeviceFoundTask implements Runnable {
	private final BluetoothDevice device;
	final DiscoveryReceiver receiver;

	DeviceFoundTask(DiscoveryReceiver receiver, BluetoothDevice device) {
		this.receiver = receiver;
		this.device = device;
	}

	public final void run() {
		this.receiver.service.listener.onDeviceFound(this.device);
	}
}
