/*
 * Robolectric tests for the Bluetooth layer. They cover Packet's byte framing, enable on a device
 * without Bluetooth, ConnectedThread rebuilding packets from a stream fed in arbitrary chunks, and
 * connect's retry count. A Proxy listener puts each callback into a blocking queue: the received
 * Packet for onPacket, and the method name for every other call. next waits up to five seconds for
 * each entry, so callbacks from the service's own threads can be checked in order.
 */
package com.valnezo.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
	final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	final BluetoothService service = new BluetoothService();
	final BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

	/** Records each listener call: a received packet, or the method's name. */
	{
		// Runs for each test's fresh instance, so every test has its own queue-backed listener.
		service.setListener((ServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceListener.class },
				(proxy, method, args) -> events.add(method.getName().equals("onPacket") ? args[0] : method.getName())));
	}

	Object next() throws InterruptedException {
		// Returns null after five seconds with no event, which then fails the cast or the equality
		// check that follows.
		return events.poll(5, TimeUnit.SECONDS);
	}

	static byte[] concat(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] part : parts) {
			int at = all.length;
			all = Arrays.copyOf(all, at + part.length);
			System.arraycopy(part, 0, all, at, part.length);
		}
		return all;
	}

	@Test
	public void packetFramingBothWays() {
		byte[] payload = new byte[300];
		payload[299] = 7;
		byte[] bytes = new Packet((byte) 17, payload).toBytes();
		// Worked header: type 17, then the 300-byte length as four big-endian bytes 0 0 1 44,
		// since 1*256 + 44 = 300.
		assertArrayEquals(new byte[] { 17, 0, 0, 1, 44 }, Arrays.copyOf(bytes, 5));
		Packet whole = new Packet(bytes);
		assertEquals(17, whole.type);
		assertEquals(300, whole.receivedBytes);
		assertArrayEquals(payload, whole.payload);
		// Only 100 of the 300 payload bytes follow the 5-byte header, so receivedBytes counts
		// those 100.
		assertEquals(100, new Packet(Arrays.copyOf(bytes, 105)).receivedBytes);
		Packet ranking = new Packet(new Packet("ranking").toBytes());
		// A Packet built from an object gets type 18, and getObject reads the object back.
		assertEquals(18, ranking.type);
		assertEquals("ranking", ranking.getObject());
		assertNull(new Packet(new Packet(new java.util.Date()).toBytes()).getObject()); // not a class the game sends
	}

	@Test
	public void enableWithoutBluetoothReportsIt() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals(-1, service.enable(Robolectric.buildActivity(Activity.class).setup().get()));
	}

	@Test
	public void connectedThreadSplitsAndJoinsPacketsAcrossReads() throws Exception {
		BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(null);
		new ConnectedThread(service, socket, 0).start();
		byte[] big = new byte[600];
		for (int i = 0; i < big.length; i++) big[i] = (byte) i;
		// a and b plus the first 100 bytes of c go in one write, and the rest of c with d in the
		// next, so the thread must both split one read and join two.
		byte[] a = new Packet((byte) 13, "A#1".getBytes()).toBytes(), b = new Packet((byte) 16, new byte[8]).toBytes();
		byte[] c = new Packet((byte) 17, big).toBytes(), d = new Packet((byte) 19, new byte[] { 9 }).toBytes();
		OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		feeder.write(concat(a, b, Arrays.copyOf(c, 100)));
		feeder.flush();
		assertEquals("A#1", new String(((Packet) next()).payload));
		assertEquals(16, ((Packet) next()).type);
		feeder.write(concat(Arrays.copyOfRange(c, 100, c.length), d));
		feeder.flush();
		assertArrayEquals(big, ((Packet) next()).payload);
		assertArrayEquals(new byte[] { 9 }, ((Packet) next()).payload);
		// a packet with no payload, then a header split across two reads
		feeder.write(concat(d, new Packet((byte) 16, new byte[0]).toBytes(), Arrays.copyOf(a, 3)));
		feeder.flush();
		assertArrayEquals(new byte[] { 9 }, ((Packet) next()).payload);
		assertEquals(0, ((Packet) next()).length);
		// The first 3 header bytes of a came with the last write; these remaining bytes complete
		// it.
		feeder.write(Arrays.copyOfRange(a, 3, a.length));
		feeder.flush();
		assertEquals("A#1", new String(((Packet) next()).payload));
	}

	@Test
	public void connectRetriesThenGivesUp() throws Exception {
		service.adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothSocket refused = phone.createRfcommSocketToServiceRecord(null);
		shadowOf(refused).blockConnect();
		service.connect(phone);
		// Waits up to 5 seconds (250 x 20 ms) for the connect thread to block in the refused
		// socket's connect.
		for (int i = 0; i < 250 && service.connectThread.getState() != Thread.State.WAITING; i++) Thread.sleep(20);
		ShadowBluetoothDevice.reset(); // the next attempt gets a new socket
		// Closing the blocked socket fails the first attempt, and the retry on a new socket
		// connects.
		refused.close();
		assertEquals("onConnected", next());
		// connectAttempt reads 1 after one failed attempt and a successful retry.
		assertEquals(1, service.connectAttempt);

		ShadowBluetoothDevice.reset();
		phone.createRfcommSocketToServiceRecord(null).close(); // every attempt fails
		service.connect(phone);
		assertEquals("onConnectGaveUp", next());
		// Six attempts are counted before onConnectGaveUp.
		assertEquals(6, service.connectAttempt);
	}
}
