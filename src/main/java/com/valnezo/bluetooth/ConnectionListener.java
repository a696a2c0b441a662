/*
 * Callbacks from connect and accept threads with a new socket or a failed attempt.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothSocket;

public interface ConnectionListener {
	public void onConnected(BluetoothSocket socket);

	public void onConnectFailed();
}
