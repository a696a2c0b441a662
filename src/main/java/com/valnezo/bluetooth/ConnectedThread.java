/*
 * Owns one connected socket: run reads it on its own thread and parseBuffer rebuilds Packets from
 * the byte stream, while other threads may call write to send. Packets can arrive split across
 * reads or several in one read, so a partial packet and a partial header are kept in fields
 * between reads. A read failure ends the thread, reports the loss with this connection's index and
 * clears its slot in the service.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectedThread extends Thread {
	private final InputStream is;
	private final OutputStream os;
	private final BluetoothSocket socket;
	/**
	 * The packet whose payload is still being filled; non-null only between reads.
	 */
	Packet packet;
	// The first bytes of a packet header that a read ended in, kept for the next read.
	private byte[] header;
	/**
	 * Slot in BluetoothService.connections, also passed to listeners as the peer index.
	 */
	int index;
	final BluetoothService service;

	public ConnectedThread(BluetoothService service, BluetoothSocket socket, int index) {
		super();
		this.service = service;

		this.socket = socket;
		this.index = index;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException ignored) {
		}
		this.is = tmpIn;
		this.os = tmpOut;
	}

	// Splits the received bytes into packets, continuing a partially received packet or header first.
	private void parseBuffer(byte[] buff, int count, int peerIdx) {
		int consumed = 0;
		if (this.header != null) {
			byte[] joined = new byte[this.header.length + count];
			System.arraycopy(this.header, 0, joined, 0, this.header.length);
			System.arraycopy(buff, 0, joined, this.header.length, count);
			buff = joined;
			count = joined.length;
			this.header = null;
		}

		while (true) {
			byte[] chunk = new byte[count];
			System.arraycopy(buff, 0, chunk, 0, count);
			Packet finishedPacket = null;
			if (this.packet != null) {
				// The bytes still missing minus the header size, because the shared step below
				// adds 5 back. Example: length 10 with 4 received gives 1, then 6, so the next
				// packet starts at chunk offset 6.
				consumed = this.packet.length - this.packet.receivedBytes - 5;

				if (this.packet.payload == null) {
					this.packet.receivedBytes = this.packet.length;
				} else {
					try {
						if (this.packet.length > this.packet.receivedBytes) {
							int offset = this.packet.receivedBytes;
							this.packet.receivedBytes += chunk.length;
							if (this.packet.receivedBytes > this.packet.length) {
								this.packet.receivedBytes = this.packet.length;
							}
							System.arraycopy(chunk, 0, this.packet.payload, offset, this.packet.receivedBytes - offset);
						}
					} catch (Exception ex) {
						Log.e(
								"===RRR===",
								"Packet " + this.packet.type + " add bytes error :" + this.packet.payload.length + ":" + chunk.length + ":" + this.packet.length,
								ex);
					}
				}

				if (this.packet.length == this.packet.receivedBytes) {
					finishedPacket = this.packet;
					this.packet = null;
				}
			}
			// With nothing pending the chunk must start a new packet; fewer than 5 bytes cannot
			// hold the type and length, so they wait in header for the next read.
			if ((finishedPacket == null) && (this.packet == null)) {
				if (chunk.length < 5) {
					this.header = chunk;
					break;
				}
				finishedPacket = new Packet(chunk);
				// For a complete packet, header plus length is where the next one starts; a
				// 20-byte chunk with length 10 leaves 5 bytes that go round the loop again.
				consumed = finishedPacket.length;
			}

			if (finishedPacket != null) {
				if (finishedPacket.length > finishedPacket.receivedBytes) {
					this.packet = finishedPacket;
				} else {
					if (service.debug)
						Log.d("===RRR===", "Bluetooth: packet received: size:" + finishedPacket.length + " type:" + finishedPacket.type);

					service.listener.onPacket(finishedPacket, peerIdx);
				}
			}

			// A pending packet took the whole chunk, so nothing is left to parse.
			if (this.packet != null) {
				break;
			}
			consumed += 5;
			if (chunk.length <= consumed) {
				break;
			}
			byte[] rest = new byte[chunk.length - consumed];
			System.arraycopy(chunk, consumed, rest, 0, chunk.length - consumed);
			buff = rest;
			count = buff.length;
		}
	}

	public final void write(byte[] buffer) {
		try {
			if (service.debug)
				Log.w("===RRR===", "Bluetooth: writing to output stream: " + buffer.length + "  " + this.socket.getRemoteDevice().getName() + "  "
						+ this.index);
			this.os.write(buffer);
		} catch (IOException e) {
			Log.e("===RRR===", "Bluetooth: error writing", e);
		}
	}

	public final void run() {
		// Reads up to 1024 bytes at a time; parseBuffer joins packets across reads.
		byte[] buff = new byte[1024];

		Log.d("===RRR===", "Bluetooth: work thread started");
		int bytes;
		try {
			while (true) {
				bytes = this.is.read(buff);
				if (service.debug)
					Log.d("===RRR===", "Bluetooth: readed " + bytes + " bytes from input stream");

				// Only positive counts are parsed; zero and -1 add nothing.
				if (bytes > 0) {
					parseBuffer(buff, bytes, this.index);
				}
			}
		} catch (IOException e) {
			Log.e("===RRR===", "Work thread break", e);

			this.service.listener.onConnectionLost(this.index);

			this.service.removeConnection(this);
		}
	}
}
