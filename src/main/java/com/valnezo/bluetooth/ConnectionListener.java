package com.valnezo.bluetooth;

import android.bluetooth.BluetoothSocket;

public abstract interface ConnectionListener {
	public abstract void onConnected(BluetoothSocket socket);

	public abstract void onConnectFailed();
}
