package com.valnezo.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract interface ServiceListener {
	public abstract void onConnected();
	public abstract void onNewIncoming();
	public abstract void onServerStarted();
	public abstract void onConnectGaveUp();
	public abstract void onConnectionLost(int index);
	public abstract void onDeviceFound(BluetoothDevice device);
	public abstract void onDiscoverable();
	public abstract void onPacket(Packet packet, int index);
}
