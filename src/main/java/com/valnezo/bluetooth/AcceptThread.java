/*
 * Listens on one RFCOMM service record and hands every accepted socket to a ConnectionListener
 * until the listening socket fails or is closed. The constructor opens the listener at once, so a
 * failure there leaves serverSocket null and run only logs and exits. cancel closes the socket
 * from another thread, which makes the blocking accept throw and ends the loop.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public final class AcceptThread extends Thread {
	private final BluetoothServerSocket serverSocket;
	private BluetoothAdapter adapter;
	private ConnectionListener listener;
	private UUID uuid;

	public AcceptThread(BluetoothAdapter adapter, ConnectionListener listener, UUID uuid) {
		this.listener = listener;
		this.adapter = adapter;
		this.uuid = uuid;

		BluetoothServerSocket tmp = null;
		try {
			// Any exception is caught, so a disabled adapter or a refused permission gives a null
			// socket instead of a failed constructor.
			tmp = this.adapter.listenUsingRfcommWithServiceRecord("RRR", this.uuid);
		} catch (Exception e) {
			Log.e("===RRR===", "BT Accept socket fail", e);
		}
		this.serverSocket = tmp;
	}

	public final void cancel() {
		Log.i("===RRR===", "tttt Server cancel");
		try {
			this.serverSocket.close();
		} catch (Exception ignored) {
		}
	}

	public final void run() {
		Log.w("===RRR===", "Bluetooth: Accept thread started..." + this.uuid.toString());
		if (this.serverSocket != null) {
			while (true) {
				BluetoothSocket socket = null;

				try {
					// Blocks until a client connects; the same listener stays open, so one thread
					// can accept several clients in turn.
					socket = this.serverSocket.accept();
				} catch (IOException ex) {
					Log.e("===RRR===", "Bluetooth: Server accept break", ex);
					return;
				}
				Log.i("===RRR===", "Bluetooth: Server run 3");
				if (socket != null) {
					this.listener.onConnected(socket);
				}
			}
		}
		Log.e("===RRR===", "Bluetooth: Accept socket null");
	}
}
