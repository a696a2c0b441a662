/*
 * Plays both phones of a Bluetooth race: the host's flow from New race through the discoverable
 * request, the map and the car, and the joining phone's flow from Join race through the device
 * chooser. The other phone is a Peer on Robolectric's socket shadows. A Peer reads frames of one
 * type byte, an int length and the payload, and each test checks which packet types the phone
 * sends and how it reacts to the types it is sent. The BluetoothService singleton is reset around
 * every test. Races load a small inline scene and are drawn frame by frame on a fake GL. Sockets
 * are served by background threads, so the helpers poll with bounded sleeps and looper idles.
 */
package com.valnezo.physcar.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;

import com.valnezo.bluetooth.BluetoothService;
import com.valnezo.bluetooth.Packet;
import com.valnezo.physcar.MainActivity;
import com.valnezo.physcar.MenuMainActivity;
import com.valnezo.physcar.R;
import com.valnezo.testhost.AppStart;
import com.valnezo.testhost.FakeGl;
import com.valnezo.testhost.ShadowPhysCarScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Both phones' flows from the main menu to the race and back; the other phone is played through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BluetoothRaceTest {
	/**
	 * Three start positions 5 m apart along x, the finish at x = 100, and two checkpoints as x z
	 * pairs (0, 0) and (100, 0). The host's car laps by moving between x = 0 and x = 100.
	 */
	static final String SCENE = "<scene><string name=\"carpos_0\">0 1 0</string><string name=\"carpos_1\">5 1 0</string>"
			+ "<string name=\"carpos_2\">10 1 0</string><string name=\"meta_pos\">100 1 0</string>"
			+ "<string name=\"checkpoints\">0 0 100 0</string></scene>";
	final GL10 gl = FakeGl.create();
	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/** The other phone's end of a socket: collects the packets this phone writes, writes packets to it. */
	static final class Peer {
		/**
		 * Filled by the reader thread and drained, with a timeout, by expect.
		 */
		final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();
		final BluetoothSocket socket;

		Peer(BluetoothSocket socket) {
			this.socket = socket;
			// The output stream sink holds what the phone writes to this socket, so the peer reads
			// that phone's packets from it.
			final DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
			Thread reader = new Thread() {
				public void run() {
					try {
						// Reads frames until the stream ends or fails. Any exception simply ends
						// the thread.
						while (true) {
							byte type = in.readByte();
							byte[] payload = new byte[in.readInt()];
							in.readFully(payload);
							received.add(new Packet(type, payload));
						}
					} catch (Exception end) {
					}
				}
			};
			// A daemon thread, so a read that stays blocked does not keep the JVM running after
			// the tests.
			reader.setDaemon(true);
			reader.start();
		}

		void send(int type, byte[] payload) throws Exception {
			// Bytes written to the input stream feeder arrive on the phone's read side of the
			// socket. Flushing pushes them through before the test goes on.
			shadowOf(socket).getInputStreamFeeder().write(new Packet((byte) type, payload).toBytes());
			shadowOf(socket).getInputStreamFeeder().flush();
		}

		/** The phone goes away: its last write comes from a thread that ends, so the host's read breaks as a lost link's would. */
		void drop() throws Exception {
			Thread last = new Thread(() -> {
				try {
					send(0, new byte[0]); // a type that no one reads
				} catch (Exception e) {
				}
			});
			last.start();
			// Waits for the writer thread to end, so the test looks at the lobby only after the
			// link has broken.
			last.join();
		}

		Packet expect(int type) throws Exception {
			// Skips packets of other types and discards them, so calls to expect must follow the
			// order the phone sends in. It fails after 5 s without a packet.
			for (Packet p; (p = received.poll(5, TimeUnit.SECONDS)) != null;)
				if (p.type == type) return p;
			throw new AssertionError("no packet " + type);
		}
	}

	/**
	 * Serializable on purpose: its readObject sets a static flag, which shows whether the phone
	 * deserialized a payload that is not a CarInfo. The flag is never reset, so it stays false
	 * only while no phone has read a Probe.
	 */
	static final class Probe implements Serializable {
		static boolean read;

		private void readObject(ObjectInputStream in) {
			read = true;
		}
	}

	@Before
	@After
	public void setUp() {
		// Clears the service singleton so each test gets new server threads and no earlier
		// connections. Running it after each test as well keeps the last test's service from
		// leaking.
		ReflectionHelpers.setStaticField(BluetoothService.class, "instance", null);
		// Every flow here runs with the shadow adapter enabled.
		shadowOf(adapter).setEnabled(true);
	}

	static byte[] serialize(Serializable o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Decodes a type-12 payload as a serialized CarInfo, the same Java serialization that
	 * serialize produces.
	 */
	static CarInfo car(Packet p) throws Exception {
		return (CarInfo) new ObjectInputStream(new ByteArrayInputStream(p.payload)).readObject();
	}

	/**
	 * Builds a car state with the given id, placed at height 1 at x and z.
	 */
	static CarInfo car(int id, float x, float z) {
		CarInfo car = new CarInfo();
		car.mId = id;
		car.mPosition.set(x, 1, z);
		return car;
	}

	/**
	 * The sleep gives the socket threads time to work; the idle then runs whatever they posted to
	 * the main looper.
	 */
	static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) for a car of the engine stand-in to reach z. */
	static void await(PhysCarScene scene, int car, float z) throws InterruptedException {
		ShadowPhysCarScene engine = Shadow.extract(scene);
		// Waits at most 250 × 20 ms, which is 5 s, comparing exactly, then asserts the value so a
		// timeout fails with the last position.
		for (int i = 0; i < 250 && engine.cars[car].position[2] != z; i++) Thread.sleep(20);
		assertEquals(z, engine.cars[car].position[2], 0);
	}

	MenuMainActivity menu(String player) {
		// The name is stored before setup. A player named Guest who picks the second car sends the
		// join request "Guest#2", as the joining test shows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("player_name", player).commit();
		return Robolectric.buildActivity(MenuMainActivity.class).setup().get();
	}

	/** Taps a gallery's item once it is centred. */
	static void pick(Activity a, int gallery, int pos) {
		Gallery g = (Gallery) a.findViewById(gallery);
		g.setSelection(pos);
		// Giving the gallery a size lets getSelectedView return the centred item without running
		// the looper.
		g.layout(0, 0, 800, 480);
		g.performItemClick(g.getSelectedView(), pos, pos);
	}

	/** Opens the activity that one started (from any thread), as the phone would. */
	static Activity next(Activity from) throws Exception {
		Intent intent = null;
		// Polls for up to 5 s, because an activity may be started from a socket thread rather than
		// the main thread.
		for (int i = 0; i < 250 && (intent = shadowOf(from).getNextStartedActivity()) == null; i++) idle(20);
		return AppStart.open(from, intent);
	}

	void frame(MainActivity race, int ms) {
		// Runs the timers and posts that fall due within ms of looper time, then draws one game
		// frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		race.game.onDrawFrame(gl);
	}

	/** Picks the second car and opens the race on the test's scene, drawing its first frame. */
	MainActivity race(Activity carMenu) throws Exception {
		pick(carMenu, R.id.chooseCarGallery, 1);
		MainActivity race = (MainActivity) next(carMenu);
		// The surface is created before the scene is loaded, and sized to 800 × 480 after it, the
		// same order EngineTest uses.
		race.game.onSurfaceCreated(gl, null);
		race.game.scene.loadSceneFromStream(new ByteArrayInputStream(SCENE.getBytes()));
		race.game.onSurfaceChanged(gl, 800, 480);
		frame(race, 20);
		return race;
	}

	static AlertDialog dialog(String title) throws Exception {
		// Scans every shown dialog for a showing AlertDialog with this title, polling up to 5 s
		// because dialogs are shown from posted work.
		for (int i = 0; i < 250; i++, idle(20))
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		throw new AssertionError("no dialog " + title);
	}

	/** "New race": discoverable accepted, the first map, the second car. */
	MainActivity hostRace() throws Exception {
		MenuMainActivity menu = menu("Host");
		pick(menu, R.id.mainMenuGallery, 0);
		// New race asks to be made discoverable with startActivityForResult, so the intent is read
		// from the started-for-result record.
		Intent discoverable = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// For this request Android returns the discoverable time in seconds as the result code, so
		// 300 is an accepted request. The map chooser follows.
		shadowOf(menu).receiveResult(discoverable, 300, null);
		Activity maps = next(menu);
		pick(maps, R.id.chooseMapGallery, 0);
		return race(next(maps));
	}

	/** A phone connects to the host's first server socket and asks to join. */
	Peer join(String request) throws Exception {
		// Reaches by reflection the first accept thread's server socket. deviceConnected then
		// stands for an incoming connection from the remote device.
		ArrayList<?> accept = ReflectionHelpers.getField(BluetoothService.getInstance(), "serverThreads");
		BluetoothServerSocket server = ReflectionHelpers.getField(accept.get(0), "serverSocket");
		Peer peer = new Peer(shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55")));
		// Type 13 carries the join request as text.
		peer.send(13, request.getBytes());
		return peer;
	}

	@Test
	public void hostedRaceTakesAJoiningPlayer() throws Exception {
		MainActivity race = hostRace();
		Peer guest = join("Guest#2");
		// Type 14 accepts the guest. In the refusal test its first byte runs 1, 2, 3 for
		// successive guests. Type 17 then carries the lobby list as text.
		assertArrayEquals(new byte[] { 1, 3, 0, 0, 0, 0, 0, 0 }, guest.expect(14).payload);
		assertTrue(new String(guest.expect(17).payload).contains("2. Guest : FSO Polonez"));
		// Pressing the positive button starts the race, and the guest receives type 16.
		dialog("Waiting for other players...").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		guest.expect(16);
		// A phone that connects after the start is refused with type 15, the same type a fourth
		// guest gets.
		join("Late#1").expect(15);

		guest.send(12, serialize(car(1, 7, 3)));
		await(race.game.scene, 1, 3);
		// After 300 ms of looper time the host sends its own car, with id 0.
		frame(race, 300);
		assertEquals(0, car(guest.expect(12)).mId);
		for (int i = 0; i < 7; i++) { // the host's car goes round the two checkpoints four times, ending on the finish
			// i = 0 to 6 gives x = 100, 0, 100, 0, 100, 0, 100, so the last placement is on the
			// finish at x = 100.
			Shadow.<ShadowPhysCarScene> extract(race.game.scene).cars[0].position[0] = 100 - 100 * (i % 2);
			frame(race, 600);
		}
		// Type 18 carries the result table, with one entry for the host and one for the guest.
		assertEquals(2, ((RaceEntryTable) guest.expect(18).getObject()).entries.size());
		// The negative button of the finish dialog sends type 19 to the guest and returns the host
		// to the map chooser.
		dialog("Race finished!").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		guest.expect(19);
		assertEquals("MenuChooseMapActivity", next(race).getClass().getSimpleName());
	}

	@Test
	public void playerWhoDropsLeavesTheLobbyAndTheRanking() throws Exception {
		MainActivity race = hostRace();
		// The host is number 1 and the first guest number 2, so the second guest is listed as
		// number 3.
		join("Guest#2").expect(14);
		Peer piotr = join("Piotr#1");
		piotr.expect(17);
		idle(0);
		assertTrue(race.waitingText.getText().toString().contains("3. Piotr"));
		piotr.drop();
		// Polls up to 5 s for the broken read to be handled and the player removed from the
		// waiting text.
		for (int i = 0; i < 250 && race.waitingText.getText().toString().contains("Piotr"); i++) idle(20);
		assertFalse(race.waitingText.getText().toString().contains("Piotr"));
		// Only the host's key 0 and the first guest's key 1 remain; the dropped player's entry is
		// gone from the ranking as well.
		assertEquals("[0, 1]", race.game.scene.playerState.entries.keySet().toString());
	}

	@Test
	public void hostRefusesAFourthGuestAndForeignCarData() throws Exception {
		MainActivity race = hostRace();
		Peer first = join("Guest#1");
		assertEquals(1, first.expect(14).payload[0]);
		// The same name joining again is still accepted, in slots 2 and 3.
		for (int i = 2; i <= 3; i++) assertEquals(i, join("Guest#1").expect(14).payload[0]);
		join("Fourth#1").expect(15);

		// The Probe goes out under the car type, and a real CarInfo follows it. Once that car has
		// been applied, the earlier packet has been handled, and Probe.read shows whether the
		// phone ran Probe's readObject.
		first.send(12, serialize(new Probe()));
		first.send(12, serialize(car(1, 7, 3)));
		await(race.game.scene, 1, 3);
		assertFalse(Probe.read);
	}

	/**
	 * Hands ACTION_FOUND straight to every registered receiver, passing the menu as the context.
	 */
	static void found(Activity menu, BluetoothDevice device) {
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			w.broadcastReceiver.onReceive(menu, found); // the phone hands the activity it was registered with
	}

	/**
	 * Collects the views in the latest dialog whose text contains the given text.
	 */
	static ArrayList<View> rows(String text) {
		ArrayList<View> rows = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
		return rows;
	}

	@Test
	public void joiningPhoneReachesTheServersRace() throws Exception {
		BluetoothDevice host = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(host).setName("Host phone");
		shadowOf(adapter).setBondedDevices(Collections.singleton(host));
		MenuMainActivity menu = menu("Guest");
		// Join race opens the chooser, which lists the paired host.
		pick(menu, R.id.mainMenuGallery, 1);
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(other).setName("Other phone");
		found(menu, other);
		found(menu, host); // the paired phone, found again by discovery
		// Two rows, one per device: the paired phone found again by discovery is not listed twice.
		assertEquals(2, rows("phone").size());
		pick(menu, R.id.mainMenuGallery, 1); // a new scan lists the paired phone again
		ArrayList<View> rows = rows("phone");
		// A fresh scan rebuilds the list from the paired devices alone.
		assertEquals(1, rows.size());

		// The peer plays the host on the socket side of that device, which the chooser connects to
		// when its row is tapped.
		Peer server = new Peer(host.createRfcommSocketToServiceRecord(null));
		rows.get(0).performClick();
		// After the connection the car chooser opens, and race picks the second car there.
		MainActivity race = race(next(menu));
		// The guest's first packet is its join request.
		assertEquals("Guest#2", new String(server.expect(13).payload));
		assertTrue(race.joiningDialog.isShowing());
		// The type 14 reply closes the joining dialog and opens the waiting dialog.
		server.send(14, new byte[] { 2, 3, 0, 0, 0, 0, 0, 0 });
		AlertDialog waiting = dialog("Waiting for race to start...");
		assertFalse(race.joiningDialog.isShowing());
		// The type 17 lobby text, with its "<br />" separators, is what fills the waiting text.
		server.send(17, " 1. Host : FSO Syrena 105 Classic\n<br /> 2. Guest : FSO Polonez MR'89\n<br />".getBytes());
		for (int i = 0; i < 250 && !race.waitingText.getText().toString().contains("Host"); i++) idle(20);
		assertTrue(race.waitingText.getText().toString().contains("Host"));
		// Type 16 starts the race and closes the waiting dialog.
		server.send(16, new byte[8]);
		for (int i = 0; i < 250 && waiting.isShowing(); i++) idle(20);
		assertFalse(waiting.isShowing());

		frame(race, 300);
		// After 300 ms the guest sends its own car, id 2, from carpos_2 at x = 10, so the car id
		// picks the start position.
		CarInfo mine = car(server.expect(12));
		assertEquals(2, mine.mId);
		assertEquals(10, mine.mPosition.x, 0.01);
		// The host's car state moves car 0 to z = 4.
		server.send(12, serialize(car(0, 3, 4)));
		await(race.game.scene, 0, 4);
		// Type 19 ends the race. The guest passes through one more screen before it reaches the
		// car chooser.
		server.send(19, new byte[8]);
		assertEquals("MenuChooseCarActivity", next(next(race)).getClass().getSimpleName());
	}
}
