/*
 * Events that BluetoothService reports to the app; an index names the connection's slot, and
 * onPacket and onConnectionLost run on that connection's reader thread.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ServiceListener {
	public void onConnected();
	public void onNewIncoming();
	public void onServerStarted();
	public void onConnectGaveUp();
	public void onConnectionLost(int index);
	public void onDeviceFound(BluetoothDevice device);
	public void onDiscoverable();
	public void onPacket(Packet packet, int index);
}
