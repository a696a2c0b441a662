/*
 * Coordinates the adapter and runs either as a client connecting to one device or as a server
 * accepting several, turning every connected socket into a ConnectedThread numbered by arrival
 * order. enable must run first because it stores the activity and adapter the other methods use,
 * and setListener must precede any callback. Worker threads call back into onConnected,
 * onConnectFailed and removeConnection, and results leave through the ServiceListener.
 */
package com.valnezo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public final class BluetoothService implements ConnectionListener {
	/**
	 * getInstance creates it on first call without any locking.
	 */
	private static BluetoothService instance = null;
	public BluetoothAdapter adapter;
	public boolean discovering = false;
	public boolean connected = false;
	public boolean incomingConnected = false;
	public boolean debug = true;
	ConnectThread connectThread;
	private Activity activity;
	private BluetoothDevice device;
	private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);
	
	/**
	 * One AcceptThread per UUID index in server mode, kept so disconnect can cancel them.
	 */
	private ArrayList serverThreads;
	public ArrayList sockets = null;
	/**
	 * A ConnectedThread's index is its position in this list, because onConnected assigns
	 * nextIndex and appends under the same lock; connect and startServer clear both lists and
	 * reset nextIndex together.
	 */
	public ArrayList connections = null;
	public boolean serverMode = false;
	public int reconnectCount = 0;

	ServiceListener listener;

	/**
	 * Index of the UUID the client is trying now, which also counts the retries.
	 */
	public int connectAttempt;

	private boolean reconnecting;

	private int nextIndex;

	public BluetoothService() {
		this.sockets = new ArrayList();
		this.connections = new ArrayList();
	}

	public static BluetoothService getInstance() {
		if (instance == null) {
			instance = new BluetoothService();
		}
		return instance;
	}
	
	/**
	 * Both ends derive the UUID from the same index, so a client attempt with index i can only
	 * reach the server listener opened with index i.
	 */
	private static UUID uuidFor(int i){
		return new UUID(123, i + 321);
	}

	/**
	 * Returns -1 when the device has no Bluetooth adapter and 0 otherwise; if the adapter is off
	 * it asks the user with request code 1 and goes on without waiting, so the answer arrives
	 * later in onActivityResult.
	 */
	public final int enable(Activity activity) {
		this.activity = activity;

		this.adapter = BluetoothAdapter.getDefaultAdapter();
		if (this.adapter == null) {
			Log.i("===RRR===", "<1>");
			return -1;
		}

		if (!this.adapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, 1);
			Log.i("===RRR===", "<2>");
		}

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Only ACTION_FOUND is in the filter; stop unregisters the receiver.
		activity.registerReceiver(this.discoveryReceiver, filter);
		this.discovering = true;

		return 0;
	}

	public final void onActivityResult(int requestCode, int resultCode) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Log.w("===RRR===", "Bluetooth: Enabling accepted by user");
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				Log.e("===RRR===", "Bluetooth: Enabling NOT accepted by user");
			}
		}

		if (requestCode == 0) {
			// For a discoverability request Android returns the granted duration as the result
			// code, so 300 matches the duration asked for in makeDiscoverable.
			if (resultCode == 300) {
				Log.w("===RRR===", "Bluetooth: Discoverable accepted by user");
				this.listener.onDiscoverable();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				Log.e("===RRR===", "Bluetooth: Discoverable NOT accepted by user");
			}
		}
	}

	/**
	 * Resets the connection tables, then tries uuidFor(0); each failure arrives in
	 * onConnectFailed, which moves on to the next index.
	 */
	public final void connect(BluetoothDevice device) {
		nextIndex = 0;
		connections.clear();
		sockets.clear();
		serverMode = false;
		reconnecting = true;
		this.device = device;
		connectAttempt = 0;
		connectThread = new ConnectThread(adapter, device, this, uuidFor(connectAttempt));
		connectThread.start();
	}

	@Override
	public final synchronized void onConnected(BluetoothSocket socket) {
		Log.w("===RRR===", "Connection..");
		this.sockets.add(socket);
		ConnectedThread conn = new ConnectedThread(this, socket, nextIndex++);
		connections.add(conn);
		conn.start();
		if (!this.serverMode) {
			Log.w("===RRR===", "Bluetooth: Connected to server, thread started..");
			this.listener.onConnected();
			this.connected = true;
		} else {
			this.listener.onNewIncoming();
			Log.w("===RRR===", "Bluetooth: server New incomming connection, thread started..");
			this.incomingConnected = true;
		}
	}

	/**
	 * Nulls the slot instead of removing it, so every other thread's index still points at its own
	 * slot; an index past the end is ignored.
	 */
	public final void removeConnection(ConnectedThread ct) {
		int p = ct.index;
		if (connections.size() > p) {
			connections.set(p, null);
		}
	}
	
	public final void setListener(ServiceListener aListener) {
		listener = aListener;
	}

	/**
	 * Sends the same encoded bytes to every live slot; write failures are only logged, so the
	 * result is always true.
	 */
	public final boolean broadcast(Packet p) {
		byte[] buff = p.toBytes();
		Iterator it = connections.iterator();
		while (it.hasNext()) {
			ConnectedThread ct = (ConnectedThread) it.next();
			if ((ct != null) && (ct.index != -1)) {
				ct.write(buff);
			}
		}
		return true;
	}

	/**
	 * Returns false when the index has no slot or removeConnection has cleared it.
	 */
	public final boolean send(Packet p, int index) {
		if (this.debug) {
			Log.w("===RRR===", "BLuetooth: sending packet: size:" + p.length + " type:" + p.type);
		}
		byte[] buff = p.toBytes();
		if ((connections.size() > index) && (connections.get(index) != null)) {
			ConnectedThread ct = (ConnectedThread) connections.get(index);
			ct.write(buff);
			return true;
		}
		return false;
	}

	/**
	 * Each step is guarded on its own, so a receiver that was never registered does not stop
	 * discovery from being cancelled and sockets closed.
	 */
	public final void stop() {
		try {
			this.activity.unregisterReceiver(this.discoveryReceiver);
		} catch (Exception ignored) {
		}
		try {
			this.adapter.cancelDiscovery();
		} catch (Exception ignored) {
		}
		disconnect();
		this.discovering = false;
	}

	public final void makeDiscoverable() {
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		activity.startActivityForResult(discoverableIntent, 0);
	}

	/**
	 * Bonded devices are reported first, on the calling thread; newly found ones come later
	 * through the DiscoveryReceiver. Any running scan is cancelled before a new one starts.
	 */
	public final void startDiscovery() {
		try {
			Set<BluetoothDevice> pairedDevices = this.adapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					this.listener.onDeviceFound(device);
				}
			}
		} catch (Exception ignored) {
		}
		try {
			cancelDiscovery();
			Log.d("===RRR===", "Starting DISCOVERY: " + Boolean.toString(this.adapter.startDiscovery()));
		} catch (Exception ex) {
			Log.e("===RRR===", "Starting discovery error", ex);
		}
	}

	public final void cancelDiscovery() {
		try {
			this.adapter.cancelDiscovery();
			// The logged value is the result of a second cancel request.
			Log.d("===RRR===", "Canceling DISCOVERY: " + Boolean.toString(this.adapter.cancelDiscovery()));
		} catch (Exception ex) {
			Log.e("===RRR===", "Stoping discovery error", ex);
		}
	}

	/**
	 * Opens four listeners, on uuidFor(0) to uuidFor(3), each accepting on its own thread;
	 * serverMode makes onConnected report incoming connections instead of a client connection.
	 */
	public final void startServer() {
		nextIndex = 0;
		connections.clear();
		sockets.clear();
		Log.w("===RRR===", "Bluetooth: Staring server...");
		serverThreads = new ArrayList();
		for(int i = 0;i<4; i++){
			AcceptThread t = new AcceptThread(this.adapter, this, uuidFor(i));
			t.start();			
			serverThreads.add(t);
		}
		serverMode = true;
		listener.onServerStarted();
	}

	/**
	 * Closing the sockets makes each ConnectedThread's blocking read throw, which reports the loss
	 * and clears its slot; cancelling the accept threads ends their loops. The lists themselves
	 * are cleared only by connect and startServer.
	 */
	public final void disconnect() {
		Log.e("===RRR===", "Bluetooth: disconnecting...");

		for (BluetoothSocket s : (ArrayList<BluetoothSocket>) sockets) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(serverThreads != null){
			for (AcceptThread t : (ArrayList<AcceptThread>) serverThreads) {
				if(t != null)
					t.cancel();
			}
		}

		this.connected = false;
		this.incomingConnected = false;
	}

	@Override
	public final void onConnectFailed() {
		// Trace: the first try uses index 0; failures at indexes 0 to 5 each start the next index,
		// and when index 6 fails connectAttempt exceeds 5, so seven UUIDs are tried before
		// onConnectGaveUp.
		connectThread = null;
		if(connectAttempt > 5)
			reconnecting = false;
		if (reconnecting) {			
			this.reconnectCount++;
			Log.w("===RRR===", "Bluetooth: Connecting ["+(connectAttempt+1)+"]...");
			connectThread = new ConnectThread(adapter, device, this, uuidFor(++connectAttempt));
			connectThread.start();
		} else {
			this.listener.onConnectGaveUp();
		}
	}

	/**
	 * Closing the pending socket makes its connect throw; clearing reconnecting makes any later
	 * onConnectFailed report onConnectGaveUp instead of starting another attempt.
	 */
	public final void cancelConnect() {
		if(connectThread!=null)
			connectThread.cancel();
		reconnecting = false;		
	}
}
