/*
 * Makes one outgoing RFCOMM connection attempt to a device on one service UUID and reports the
 * outcome to a ConnectionListener: the socket on success, or onConnectFailed after closing it. The
 * socket is created in the constructor but connected only in run, and cancel closes it from
 * another thread to abort a blocking connect.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public final class ConnectThread extends Thread {
	private final BluetoothDevice device;

	private final BluetoothSocket socket;

	private UUID uuid;

	private ConnectionListener listener;

	private BluetoothAdapter adapter;

	public ConnectThread(BluetoothAdapter adapter, BluetoothDevice device, ConnectionListener listener, UUID uuid) {
		BluetoothSocket tmp = null;

		this.device = device;
		this.uuid = uuid;
		this.listener = listener;
		this.adapter = adapter;
		try {
			// A failure here leaves socket null; run then fails on it and reports onConnectFailed
			// like any other failed attempt.
			tmp = device.createRfcommSocketToServiceRecord(this.uuid);
		} catch (SecurityException e) {
			Log.e("===RRR===", "Bluetooth: create rfcommsocket failed", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("===RRR===", "Bluetooth: create rfcommsocket failed", e);
			e.printStackTrace();
		}
		this.socket = tmp;
	}

	public final void cancel() {
		try {
			this.socket.close();
		} catch (IOException ignored) {
		}
	}

	public final void run() {
		Log.w("===RRR===", "Bluetooth: Connecting..." + this.uuid.toString());
		try {
			this.socket.connect();
		} catch (Exception e) {
			try {
				this.socket.close();
			} catch (Exception ignored) {
			}
			Log.e("===RRR===", "Bluetooth: connection error", e);
			this.listener.onConnectFailed();
			return;
		}
		this.listener.onConnected(this.socket);
	}
}
