/*
 * Holds one message as a type byte, a payload length and the payload, and converts between that
 * and the wire form that ConnectedThread reads and BluetoothService writes. It can also wrap a
 * Serializable object and, through getObject, read one back limited to expected classes.
 * receivedBytes tracks how much of the payload a partially received packet already has.
 */
package com.valnezo.bluetooth;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public final class Packet {
	public byte type;
	public int length;
	public byte[] payload;
	public int receivedBytes;

	public Packet(byte type, int length, byte[] payload) {
		this.type = type;
		this.length = length;
		this.payload = payload;
	}

	public Packet(byte type, byte[] buff) {
		this.type = type;
		this.length = buff.length;
		this.payload = buff;
	}

	public Packet(Serializable s) {
		// Object packets always carry type 18; on a serialization error the payload becomes a
		// single zero byte.
		this.type = 18;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(s);
			out.close();
			this.payload = bos.toByteArray();
			this.length = this.payload.length;
		} catch (IOException e) {
			this.payload = new byte[1];
			this.length = 1;
			e.printStackTrace();
		}
	}

	/**
	 * Expects at least 5 bytes, which parseBuffer ensures; the high length byte is not masked, so
	 * a set top bit makes length negative.
	 */
	public Packet(byte[] buffer) {
		this.type = buffer[0];
		this.length = ((buffer[1] << 24) + ((buffer[2] & 0xFF) << 16) + ((buffer[3] & 0xFF) << 8) + (buffer[4] & 0xFF));

		// Lengths outside 1 to 16383 get no payload and count as fully received, so
		// ConnectedThread delivers them at once with payload null.
		if ((this.length > 0) && (this.length < 16384)) {
			try {
				this.payload = new byte[this.length];
				System.arraycopy(buffer, 5, this.payload, 0, buffer.length - 5 > this.length ? this.length : buffer.length - 5);
			} catch (Exception ex) {
				Log.e("===RRR===", "Packet " + this.type + " add bytes error :" + this.payload.length + ":" + buffer.length + ":" + this.length, ex);
			}
			// Bytes after the header count only up to length; any extra belong to the next packet
			// and are left to the caller.
			this.receivedBytes = (buffer.length - 5);

			if (this.receivedBytes > this.length)
				this.receivedBytes = this.length;
		} else {
			this.receivedBytes = this.length;
		}
	}

	// Header: one type byte followed by the big-endian payload length.
	public final byte[] toBytes() {
		// Example: length 300 gives header bytes 0, 0, 1, 44 and 305 bytes in all; payload must
		// hold at least length bytes.
		byte[] bytes = new byte[this.length + 5];
		bytes[0] = this.type;
		bytes[1] = ((byte) (this.length >> 24));
		bytes[2] = ((byte) (this.length >>> 16));
		bytes[3] = ((byte) (this.length >>> 8));
		bytes[4] = ((byte) this.length);
		System.arraycopy(this.payload, 0, bytes, 5, this.length);
		return bytes;
	}

	public final Object getObject() {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(this.payload)) {
				// A peer's bytes may only name the game's own classes and the few that they hold.
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.startsWith("com.valnezo.") && !name.startsWith("javax.vecmath.") && !name.equals("java.util.HashMap")
							&& !name.equals("java.lang.Integer") && !name.equals("java.lang.Number"))
						throw new InvalidClassException(name, "not expected from a peer");
					return super.resolveClass(desc);
				}
			};
			// A refused class throws InvalidClassException, which is an IOException, so getObject
			// returns null as for any other read failure.
			Object ret = in.readObject();
			in.close();
			return ret;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
