/*
 * Runs one race of a physics car game on Android. Touch, button and tilt handlers write
 * acceleration, brake and turn rates into the shared carInfo, and update passes them to native
 * physics through updateCar on each frame. A Bluetooth link carries packets whose type byte
 * selects one of these jobs: join requests, car-state relay, ranking tables and race start. The
 * server hands out slots and relays car data, while clients mirror the remote cars. update also
 * places the camera, ranks cars by checkpoints every half second, drives the engine and crash
 * sounds, and records replay frames. onRaceFinished saves those frames when a best time is beaten,
 * loadSceneAssets reads them back, and render draws them as a translucent car.
 */
package com.valnezo.physcar.game;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import com.valnezo.bluetooth.BluetoothService;
import com.valnezo.bluetooth.Packet;
import com.valnezo.bluetooth.ServiceListener;
import com.valnezo.phys.Scene;
import com.valnezo.physcar.InputState;
import com.valnezo.physcar.MainActivity;
import com.valnezo.physcar.MenuChooseCarActivity;
import com.valnezo.physcar.MenuMainActivity;
import com.valnezo.physcar.PhysCarRenderer;
import com.valnezo.physcar.R;
import com.valnezo.util.QuatMath;
import com.valnezo.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Tuple3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * Listens to the orientation sensor, clicks, touches and Bluetooth events at once. The input
 * handlers only write fields such as carInfo rates, touchX or carToTarget, which update reads on
 * the next frame, so they never step physics themselves.
 */
public class PhysCarScene extends Scene implements SensorEventListener,
		OnClickListener, OnTouchListener, ServiceListener {

	/**
	 * Car model number (1 to 14 in loadCarModel) for the local car. It is sent after the '#' in
	 * the join request and loaded onto car 0 on the first frame.
	 */
	public int playerSlot;
	boolean steering;
	public int state;
	/**
	 * Input scheme read by onTouch, onSensorChanged and update: 1 steering pad, 2 drag a
	 * direction, 3 tap a ground target, 4 left/right buttons, 5 tilt for throttle and steering, 6
	 * tilt a direction. Other values leave the rates untouched.
	 */
	public int mode;

	public SensorManager sensorManager;

	/**
	 * Last tilt values after calibration, clamped to -1..1; written only by onSensorChanged.
	 */
	float steerInputX;
	float steerInputY;
	public boolean cameraFollow;

	/**
	 * Race clock used for finish times. It advances only while hosting and is reset by
	 * startHosting.
	 */
	public float physicsTime;
	/**
	 * Seconds since the last join request; update resends the request once this passes 5.
	 */
	float joinTimer;
	private int lastRank;
	private float lastSpeed;
	/**
	 * Raw tilt captured when the sensor indicator is clicked. It is subtracted from later
	 * readings, so the pose held at that moment becomes neutral.
	 */
	private float calibrationX;
	private float calibrationY;
	private float statusTimer;
	/**
	 * One-shot gear change set by the gear buttons, applied and cleared by the next update.
	 */
	private int gearDelta;
	private int engineSoundId;
	private int crashSoundId;
	private int hardCrashSoundId;
	private int applauseSoundId;
	public boolean raceOver;
	public boolean automatic;
	/**
	 * Set when packet 19 arrives or when startRace broadcasts it.
	 */
	public boolean connected;
	public boolean sceneLoaded;
	private int hornSoundId;
	private boolean cameraEnabled;
	/**
	 * Height of the follow camera above the car. It is read from the "multitouchAutoCamDist"
	 * option (default 30) and changed by the zoom gesture.
	 */
	private float autoCamDistance;
	/**
	 * Replay of the stored best run for this race, keyed by race time in seconds. loadSceneAssets
	 * loads it and render draws it.
	 */
	private TreeMap ghostFrames;
	private View touchView;

	private SoundPool soundPool;

	boolean finished;
	/**
	 * Ranking table keyed by car id. On clients each packet 18 replaces it whole, so localPlayer
	 * must be fetched again from the new table afterwards.
	 */
	RaceEntryTable playerState;
	RaceEntry localPlayer;
	/**
	 * True while the local car is more than 25 units from the checkpoint it last passed.
	 */
	boolean wrongWay;
	/**
	 * Finish point parsed from the "meta_pos" scene string. A car must come within 7 units of it
	 * after enough laps.
	 */
	private Point3f finishLine;
	/**
	 * A car finishes once its lap counter, kept in RaceEntry.checkpoint, is greater than this
	 * value.
	 */
	int laps = 3;
	/**
	 * Ordered Vector3f checkpoints on the ground plane (y is 0). Index 0 follows the last one, so
	 * the list forms a loop.
	 */
	private ArrayList checkpoints;

	private float rawSensorX;
	private float rawSensorY;

	float ghostScale = 0.25f;
	/**
	 * Quaternion in (x, y, z, w) order for a rotation of -0.87 rad about the X axis. The follow
	 * camera uses it to look down at the car.
	 */
	Quat4f cameraOffset = new Quat4f((float) Math.sin(-0.87f / 2), 0, 0, (float) Math.cos(-0.87f / 2));
	Vector3f cameraPosition = new Vector3f();
	Vector3f cameraDelta = new Vector3f();

	/**
	 * Scratch vectors for touch picking and steering, reused on every frame to avoid allocation.
	 * carToTarget also carries the desired heading from mode 2 and mode 6 input to update.
	 */
	Vector3f pickRay = new Vector3f();
	Vector3f pickPoint = new Vector3f();
	Vector3f pickHit = new Vector3f();
	Vector3f carToTarget = new Vector3f();

	/**
	 * Despite its zero start value, originVector holds the car's forward direction during
	 * steering.
	 */
	Vector3f originVector = new Vector3f(0f, 0f, 0f);
	Vector3f upVector = new Vector3f(0f, 1f, 0f);
	Vector3f forwardVector = new Vector3f(0f, 0f, 1f);
	Vector3f backVector = new Vector3f(0f, 0f, -1f);

	private Vector3f steerDirection = new Vector3f();
	Vector3f steerInput = new Vector3f();

	private Quat4f steerRotation = new Quat4f();

	float waterOffset = 0;

	/**
	 * State of the local car. Handlers write its input rates, each frame reads position, rotation
	 * and velocities back from physics into it, and sendCarInfo serializes it whole as packet 12.
	 */
	public CarInfo carInfo;

	/**
	 * Latest CarInfo received for each remote car id.
	 */
	private HashMap remoteCars;

	/**
	 * Marks which remote ids already have a smoothing entry. interpolatedCars holds the displayed
	 * position that eases toward the physics result.
	 */
	private HashMap smoothedCars;

	/**
	 * For each remote id, the pose that update pushes back into physics before stepping. onPacket
	 * swaps in the received position and rotation objects.
	 */
	private HashMap lastCarInfo;

	private HashMap interpolatedCars;

	/**
	 * Maps a Bluetooth address to the player name for accepted players.
	 */
	public HashMap playerNames;

	/**
	 * Addresses that receive car data and relayed packets alongside the slot holders.
	 */
	public HashMap pendingPlayers;

	/**
	 * Maps a slot byte (1 to 3) to a Bluetooth address. It is created only in server mode, so
	 * every use is guarded by serverMode.
	 */
	public HashMap playerSlots;

	/**
	 * True when this device runs physics. Single player sets it from the start, clients set it on
	 * packet 16, and the server sets it in startHosting.
	 */
	public boolean hosting;

	private HashMap remoteActive;

	/**
	 * Last touch point in view pixels. 0,0 means no touch, so a touch exactly on the top or left
	 * edge counts as none.
	 */
	float touchX = 0;
	float touchY = 0;

	int localRank;
	Vector3f carPosition = new Vector3f();
	Quat4f carRotation = new Quat4f();
	/**
	 * Seconds since the ranking table was last sent; sendPlayerState sends only once this exceeds
	 * 1.
	 */
	float syncTimer = 0;
	/**
	 * Seconds since checkpoints were last evaluated; update evaluates them every 0.5 s.
	 */
	float broadcastTimer = 0;
	/**
	 * Perpendiculars of the car heading in the ground plane, used to tell which side of the car a
	 * target lies on.
	 */
	private Point3f leftNormal = new Point3f();
	private Point3f rightNormal = new Point3f();
	private Point3f toCarVector = new Point3f();
	private Point3f unusedVector = new Point3f();
	private Vector3f steerResult = new Vector3f();
	private Matrix4f steerMatrix = new Matrix4f();
	private String playerName;
	/**
	 * Column-major copy of the replay car matrix, in the layout glMultMatrixf takes.
	 */
	private float[] modelMatrixArray = new float[16];
	/**
	 * Name of the car just unlocked, shown by dialog 7.
	 */
	public String lastMessage = "";
	private Semaphore stateSemaphore = new Semaphore(1);
	boolean firstFrame = true;
	/**
	 * Scene number. It selects the asset folder "scenes/<id>", the stored best time, the replay
	 * file and the special drawing in render. It stays -1 until set, and the server ignores join
	 * requests while it is negative.
	 */
	public int raceId = -1;

	/**
	 * True on a server from the start, and on a client once packet 14 accepts it. A discovering
	 * client without it only sends join requests in update.
	 */
	boolean multiplayer = false;
	private boolean joinSent = false;
	/**
	 * Local clock stamped into each sent CarInfo, so receivers can drop stale packets.
	 */
	public float timestamp = 0;
	private float playerListTimer = 0;
	private int shadowTexture;

	/**
	 * Hooks up the input views present in the current layout and registers as the Bluetooth
	 * listener. It then decides whether this device runs physics at once, creates the ranking
	 * table with the local player under carInfo.mId, and preallocates the replay frame pool.
	 */
	public PhysCarScene(MainActivity physCarActivity) {
		super(physCarActivity);
		playerListTimer = 0;

		if (activity.findViewById(R.id.StearingImage) != null) {
			activity.findViewById(R.id.StearingImage).setOnTouchListener(this);
		}

		if (activity.findViewById(R.id.GUIContainer) != null) {
			activity.findViewById(R.id.GUIContainer).setOnTouchListener(this);
		}

		if (activity.findViewById(R.id.buttonSteeringLeft) != null) {
			activity.findViewById(R.id.buttonSteeringLeft).setOnTouchListener(
					this);
		}

		if (activity.findViewById(R.id.buttonSteeringRight) != null) {
			activity.findViewById(R.id.buttonSteeringRight)
					.setOnTouchListener(this);
		}

		if (activity.findViewById(R.id.SensorIndicator) != null) {
			activity.findViewById(R.id.SensorIndicator).setOnClickListener(
					this);
		}

		steering = false;
		BluetoothService.getInstance().setListener(this);
		carInfo = new CarInfo();
		remoteCars = new HashMap();
		smoothedCars = new HashMap();
		lastCarInfo = new HashMap();
		interpolatedCars = new HashMap();
		remoteActive = new HashMap();
		playerNames = new HashMap();
		pendingPlayers = new HashMap();

		// Discovering means a Bluetooth game. In that case only the server marks itself
		// multiplayer now, and no one runs physics until the race starts. A single player game
		// hosts at once.
		if (BluetoothService.getInstance().discovering) {

			if (BluetoothService.getInstance().serverMode) {
				playerSlots = new HashMap();
				multiplayer = true;
			}

			hosting = false;
		} else
			hosting = true;

		BluetoothService.getInstance().debug = false;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		playerName = prefs.getString("player_name", "player1");

		finished = false;
		playerState = new RaceEntryTable();
		localPlayer = new RaceEntry();
		localPlayer.name = playerName;
		localPlayer.bestTime = 0;
		localPlayer.carId = carInfo.mId;
		playerState.entries.put(carInfo.mId, localPlayer);

		raceOver = false;
		connected = false;
		sceneLoaded = false;
		View buttonUp = null;
		View buttonDown = null;

		// automatic still holds its default false here, so this branch shows the gear buttons.
		if (!automatic) {
			buttonUp = activity.findViewById(R.id.GearUpButton);
			if (buttonUp != null) {
				buttonUp.setOnClickListener(this);
				buttonUp.setVisibility(View.VISIBLE);
			}

			buttonDown = activity.findViewById(R.id.GearDownButton);
			if (buttonDown != null) {
				buttonDown.setOnClickListener(this);
				buttonDown.setVisibility(View.VISIBLE);
			}
		} else {
			if (activity.findViewById(R.id.GearUpButton) != null)
				activity.findViewById(R.id.GearUpButton)
						.setVisibility(View.GONE);

			if (activity.findViewById(R.id.GearDownButton) != null)
				activity.findViewById(R.id.GearDownButton)
						.setVisibility(View.GONE);
		}

		SharedPreferences options = activity.getSharedPreferences(
				"Options", Context.MODE_PRIVATE);
		autoCamDistance = options.getInt("multitouchAutoCamDist", 30);
		cameraEnabled = true;

		// All 1000 snapshots are created up front, so recording every 0.2 s reuses objects instead
		// of allocating during the race.
		ghostRecording = new TreeMap();
		frameBuffer = new PoseSnapshot[1000];
		for (int i = 0; i < 1000; ++i)
			frameBuffer[i] = new PoseSnapshot();
		frameIndex = 0;
	}

	/**
	 * Maps a car model number to a mesh file and a texture and hands both to native code for the
	 * given car id. Several numbers share a mesh and differ only in texture. Numbers outside 1 to
	 * 14 pass empty names.
	 */
	void loadCarModel(int id, int carModel) {

		String name = "";
		String texture = "";

		switch (carModel) {

		case 1:
			name = "FSOSyrena105.3ds";
			texture = "Syrena1.png";
			break;

		case 2:
			name = "FSOPolonez.3ds";
			texture = "polonez3.png";
			break;

		case 3:
			name = "maluch.3ds";
			texture = "maluch1.png";

			break;

		case 4:
			name = "FSOSyrena105.3ds";
			texture = "Syrena2.png";
			break;

		case 5:
			name = "FSOPolonez.3ds";
			texture = "polonez4.png";
			break;

		case 6:
			name = "maluch.3ds";
			texture = "maluch2.png";

			break;

		case 7:
			name = "FSOPolonez.3ds";
			texture = "polonez1.png";
			break;

		case 8:
			name = "maluch.3ds";
			texture = "maluch3.png";

			break;
		case 9:
			name = "FSOSyrena105.3ds";
			texture = "Syrena4.png";
			break;
		case 10:
			name = "FSOSyrena105.3ds";
			texture = "Syrena3.png";
			break;
		case 11:
			name = "FSOPolonez.3ds";
			texture = "polonez2.png";
			break;

		case 12:
			name = "maluch.3ds";
			texture = "maluch4.png";

			break;

		case 13:
			name = "traktor.3ds";
			texture = "ursus.png";

			break;

		case 14:
			name = "owca.3ds";
			texture = "owca.jpg";

			break;

		}

		Log.w("CARS", "SET CAR MODEL: " + id + " " + texture + " " + name);
		setCarModelTexture(id, name, texture);

	}

	/**
	 * These helpers post dialog and toast work through runOnUiThread, so callers do not have to be
	 * on the UI thread.
	 */
	private void postShowDialog(final int dialogId) {
		activity.runOnUiThread(new SceneDialogShower(
				this, dialogId));
	}

	private void postMessage(final String msg, final int duration)
	{
		activity.runOnUiThread(new ToastShower(this,
				msg, duration));
	}
	
	private void postDismissDialog(final int dialogId)
	{
		activity.runOnUiThread(new SceneDialogDismisser(
				this, dialogId));
	}

	final native void initCars();

	/**
	 * Builds a numbered list of "n. name : car" lines joined by "\n<br />", shows it locally and,
	 * on a server, broadcasts it as packet 17. The car name is looked up at crashes - 1 because
	 * crashes holds the 1-based model number. An out-of-range value throws and that entry is left
	 * out, but its number has already been consumed.
	 */
	private void broadcastPlayerList() {
		String str = "";
		// Locks the map because update and the packet handler also change it.
		synchronized (playerState.entries) {
			Iterator i = playerState.entries.keySet().iterator();
			int nr = 1;
			while (i.hasNext()) {
				Integer id = (Integer) i.next();

				try {
					str += " "
							+ nr++
							+ ". "
							+ ((RaceEntry) playerState.entries.get(id)).name
							+ " : "
							+ MenuChooseCarActivity.carNames[((RaceEntry) playerState.entries
									.get(id)).crashes - 1] + "\n<br />";
				} catch (Exception ex) {
				}

			}
		}

		activity.runOnUiThread(new ConnectedPlayersTextUpdate(
				this, str));

		if (BluetoothService.getInstance().serverMode) {
			Packet p = new Packet((byte) 17, str.getBytes());
			BluetoothService.getInstance().broadcast(p);
		}
	}

	/**
	 * Refreshes the on-screen ranking on every call. The table itself goes out as packet 18 only
	 * on a server, and at most once per second of syncTimer.
	 */
	private void sendPlayerState() {
		try {
			activity.runOnUiThread(new RankingTextUpdate(
					this));
		} catch (Exception ex) {
		}

		if (BluetoothService.getInstance().serverMode && syncTimer > 1.0f) {
			syncTimer = 0;
			BluetoothService.getInstance().broadcast(
					new Packet(playerState));
		}
	}

	/**
	 * Serializes carInfo and sends it as packet 12, stamping mTimestamp first so receivers can
	 * order packets. A server sends to every slot holder and pending address; a client sends only
	 * to address 0.
	 */
	private void sendCarInfo() {
		ByteArrayOutputStream bos;
		try {
			bos = new ByteArrayOutputStream();
			ObjectOutput out = new ObjectOutputStream(bos);
			carInfo.mTimestamp = timestamp;
			out.writeObject(carInfo);
			out.close();
			byte[] buf = bos.toByteArray();

			if (BluetoothService.getInstance().serverMode) {
				Iterator i = playerSlots.keySet().iterator();
				while (i.hasNext()) {
					byte key = (Byte) i.next();
					BluetoothService.getInstance().send(
							new Packet((byte) 12, buf.length,
									buf), (Integer) playerSlots.get(key));
				}

				i = pendingPlayers.keySet().iterator();
				while (i.hasNext()) {
					int addr = (Integer) i.next();

					BluetoothService.getInstance().send(
							new Packet((byte) 12, buf.length,
									buf), addr);
				}

			} else
				BluetoothService.getInstance().send(
						new Packet((byte) 12, buf.length, buf),
						0);

		} catch (IOException ex) {

			Log.e("===RRR===", "Sending car info exception: ", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Moves each car along the checkpoint loop and computes its ranking score. lapCount holds the
	 * index of the last checkpoint passed and checkpoint counts laps. At least two checkpoints are
	 * needed.
	 */
	private void updateCheckpoints() {
		if (checkpoints != null)
			if (checkpoints.size() >= 2)
				if (playerState.entries != null) {
					Iterator i = playerState.entries.keySet().iterator();

					while (i.hasNext()) {
						Integer id = (Integer) i.next();

						getCarPosition(id, carPosition);
						RaceEntry entry = (RaceEntry) playerState.entries
								.get(id);

						if (entry != null)
							if (!entry.finished) {

								// advance through every checkpoint the car is already close to
								while (true) {
									// The next target is index lapCount + 1, wrapping to 0 after
									// the last. With 4 checkpoints and lapCount 3, check becomes
									// 0.
									int check = entry.lapCount + 1;

									if (check >= checkpoints.size()) {
										check = 0;
									}

									float dist = new Point3f((Tuple3f) checkpoints
											.get(check)).distance(new Point3f(
											carPosition));

									// Within 25 units counts as passed. If the car is above y 3,
									// its respawn pose becomes the previously passed checkpoint,
									// raised to 2 above the car, with the car's current rotation.
									// Otherwise the old respawn pose stays.
									if (dist < 25.0f) {

										if (carPosition.y > 3.0f) {
											entry.position
													.set((Tuple3f) checkpoints
															.get(entry.lapCount));

											entry.position.y = carPosition.y + 2;

											getCarRotation(id, entry.rotation);
										}

										entry.lapCount++;

										if (entry.lapCount >= checkpoints.size())
											entry.lapCount = 0;

										// The lap counter rises each time index 1 is reached. With
										// 4 checkpoints, passing 1, 2, 3, 0, 1 raises it on the
										// first and fifth pass.
										if (entry.lapCount == 1)
											entry.checkpoint++;

										Log.i("ddd", "NEWDIST: " + dist);
										entry.lapsCompleted = entry.lapCount;
									} else
										break;
								}

								// A car finishes only when the finish point exists, the car is
								// within 7 units of it and its lap counter exceeds laps. Only the
								// local car stops accelerating and triggers the end sequence.
								if (finishLine != null)
									if (finishLine
											.distance(new Point3f(carPosition)) < 7.0f)
										if (entry.checkpoint > laps) {
											entry.finished = true;

											if (entry == localPlayer) {
												carInfo.mAccelerationRate = 0;
												onRaceFinished();
											}
											// pitStops keeps the rank the car had when it
											// finished.
											entry.pitStops = entry.rank;
											entry.finishTime = physicsTime;
										}
								
								// Distance to the checkpoint last passed; it sets wrongWay for the
								// local car and feeds the score.
								float dist = new Point3f((Tuple3f) checkpoints
										.get(entry.lapCount))
										.distance(new Point3f(carPosition));

								if (entry == localPlayer)
									if (dist > 25.0f)
										wrongWay = true;
									else
										wrongWay = false;

								// Score, where higher ranks better. A finished car gets
								// 10,000,000/(finishTime+1), and every car gets 1000 per lap plus
								// the checkpoint index plus 1/dist. For example, lap 2, index 3
								// and dist 4 give 2003.25. A finish at 99 s gives 100000 on top.
								// The dist > 0 test avoids dividing by zero.
								if (dist > 0)
									entry.bestTime = (int) (entry.finished ? (1f / (entry.finishTime + 1)) * 10000000f
											: 0)
											+ entry.checkpoint
											* 1000
											+ entry.lapCount + (1.0f / dist);

							}

					}
				}
	}

	/**
	 * Plays applause, freezes the race and shows dialog 5 on a server or 4 otherwise. If
	 * raceElapsed beats the stored best for raceId (1,000,000 when none is stored), it saves the
	 * time and writes the replay to "scene<raceId>.best". It then unlocks the lowest-numbered
	 * locked car and shows dialog 7, or shows dialog 6 when all 14 are already unlocked.
	 */
	private void onRaceFinished() {
		soundPool.play(applauseSoundId, 1, 1, 1, 0, 1);
		raceOver = true;
		lastRank = localRank;
		if (BluetoothService.getInstance().serverMode)
			postShowDialog(5);
		else
			postShowDialog(4);

		if(activity.getSharedPreferences("highscores", Context.MODE_PRIVATE).getFloat(Integer.toString(raceId), 1000000) > raceElapsed)
		{


			SharedPreferences.Editor editor = activity.getSharedPreferences("highscores", Context.MODE_PRIVATE).edit();
			editor.putFloat(Integer.toString(raceId), raceElapsed);
			editor.commit();

			boolean foundUnlock = false;
			try {
				FileOutputStream out = activity.openFileOutput("scene"+raceId+".best",
						Context.MODE_PRIVATE);	
				ObjectOutputStream ooStream;
				ooStream = new ObjectOutputStream(out);
				ooStream.writeObject(ghostRecording);
				ooStream.close();
			} catch (Exception e) {
				Log.e("RRR", "Ghost save error", e);
			}


			// a new best time unlocks the first car that is still locked
			for (int i = 1; i <= 14; i++)

			{
				if (!activity.getSharedPreferences("cars", Context.MODE_PRIVATE).getBoolean(Integer.toString(i), false))
				{
					foundUnlock = true;

					lastMessage = MenuChooseCarActivity.carNames[i-1];
					postShowDialog(7);
					
					SharedPreferences.Editor editor2 = activity.getSharedPreferences("cars", Context.MODE_PRIVATE).edit();
					editor2.putBoolean(Integer.toString(i), true);
					editor2.commit();

					break;
				}
			}

			
			if(!foundUnlock)
			{
				postShowDialog(6);
			}

		}

	}

	/**
	 * Reads scene metadata through native getString. "meta_pos" holds "x y z" for the finish
	 * point; an empty value leaves finishLine null, so no car can finish. "checkpoints" holds
	 * space-separated x z pairs placed at y 0, so "10 20 30 40" gives (10,0,20) and (30,0,40). A
	 * trailing unpaired value throws inside the try and is dropped.
	 */
	final void loadMetaData() {

		String po = getString("meta_pos");

		if (po.length() > 0)
			finishLine = new Point3f(Float.parseFloat(po.split("\\ ")[0]),
					(Float.parseFloat(po.split("\\ ")[1])),
					(Float.parseFloat(po.split("\\ ")[2])));

		checkpoints = new ArrayList();

		String[] chlist = getString("checkpoints").split("\\ ");

		if (chlist.length > 1)
			for (int i = 0; i < chlist.length; i += 2) {
				try {
					Vector3f v = new Vector3f();
					v.x = (Float.parseFloat(chlist[i]));
					v.y = 0;
					v.z = (Float.parseFloat(chlist[i + 1]));

					checkpoints.add(v);

				} catch (Exception ex) {

				}
			}

	}

	private native void updateCar(int id, float dt, float acc, float brake,
			float steer, int backToLine);

	/**
	 * Draws the base scene, then the replay car, the overlays for certain scenes, and finally the
	 * shadow pass.
	 */
	@Override
	public final int render(GL10 gl) {
		super.render(gl);

		// The replay is drawn only outside Bluetooth games. The loop finds the first recorded time
		// at or after raceElapsed and the key before it. prevTime starts at 0, so early lookups
		// need a frame stored under exactly 0. Once raceElapsed passes the last key, nothing is
		// drawn.
		if (ghostFrames != null)
			if (!BluetoothService.getInstance().discovering) {
				Iterator i = ghostFrames.keySet().iterator();
				float prevTime = 0, nextTime = 0;
				PoseSnapshot prevFrame = null;
				PoseSnapshot nextFrame = null;

				// find the two recorded ghost frames around the current race time
				while (i.hasNext()) {
					Float time = (Float) i.next();

					if (time >= raceElapsed) {
						try {
							prevFrame = (PoseSnapshot) ghostFrames.get(prevTime);
							nextFrame = (PoseSnapshot) ghostFrames.get(time);
							nextTime = time;
						} catch (Exception e) {
							prevTime = 0;
							nextTime = 0;
						}
						break;
					}

					prevTime = time;
				}

				if (prevFrame != null && nextFrame != null) {

					// Fraction of the way between the two frames. With frames at 1.0 and 1.2 and
					// raceElapsed at 1.05, progress is 0.25. Position is blended linearly and
					// lifted 1 unit, and rotation is slerped.
					float progress = (raceElapsed - prevTime)
							/ (nextTime - prevTime);

					if (pose == null)
						pose = new PoseSnapshot();

					gl.glPushMatrix();
					gl.glDisable(GL10.GL_BLEND);

					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glTranslatef(prevFrame.position.x * (1 - progress) + nextFrame.position.x
							* progress, prevFrame.position.y * (1 - progress)
							+ nextFrame.position.y * progress + 1, prevFrame.position.z
							* (1 - progress) + nextFrame.position.z * progress);

					QuatMath.slerp(prevFrame.rotation, nextFrame.rotation, pose.rotation,
							progress);
					pose.rotation.normalize();

					steerMatrix.set(pose.rotation);
					// vecmath matrices are row-major. Transposing and then copying row by row
					// gives the column-major order that glMultMatrixf expects.
					steerMatrix.transpose();

					Matrix4f m = steerMatrix;
					float[] mm = modelMatrixArray;
					mm[0] = m.m00;
					mm[1] = m.m01;
					mm[2] = m.m02;
					mm[3] = m.m03;
					mm[4] = m.m10;
					mm[5] = m.m11;
					mm[6] = m.m12;
					mm[7] = m.m13;
					mm[8] = m.m20;
					mm[9] = m.m21;
					mm[10] = m.m22;
					mm[11] = m.m23;
					mm[12] = m.m30;
					mm[13] = m.m31;
					mm[14] = m.m32;
					mm[15] = m.m33;

					gl.glMultMatrixf(modelMatrixArray, 0);

					gl.glDisable(GL10.GL_ALPHA_TEST);
					gl.glEnable(GL10.GL_BLEND);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
					gl.glDisable(GL10.GL_LIGHTING);
					// Alpha 0.3 with blending makes the replay car translucent. Lighting is turned
					// back on after the matrix is popped.
					gl.glColor4f(1, 1, 1, 0.3f);
					renderModel("FSOSyrena105.3ds");
					gl.glPopMatrix();

					gl.glEnable(GL10.GL_LIGHTING);
				}

			}

		// Scene 3 scrolls the water texture by translating the texture matrix by waterOffset,
		// which grows by dt each frame. The identity is restored afterwards so later draws are not
		// shifted.
		if (raceId == 3)
		{

			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glMatrixMode(GL10.GL_TEXTURE);

			gl.glLoadIdentity();
			gl.glTranslatef(0, waterOffset, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			renderModel("water.3ds");

			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glEnable(GL10.GL_ALPHA_TEST);
		}

		if (raceId == 8)
		{

			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			renderModel("water.3ds");
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glEnable(GL10.GL_ALPHA_TEST);
		}
		if (raceId == 7)
		{

			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			renderModel("doors.3ds");

			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glEnable(GL10.GL_ALPHA_TEST);
		}

		// Shadow pass: blended, unlit, 20% alpha, no face culling, with the shadow texture bound
		// while native code draws.
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glColor4f(1, 1, 1, 0.2f);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, shadowTexture);
		renderCarsWheels();
		gl.glEnable(GL10.GL_DEPTH_TEST);

		return 1;

	}

	@Override
	public final void onDiscoverable() {

	}

	/**
	 * Order matters here. Join handling comes before the early returns so a waiting client keeps
	 * retrying. Frames longer than 1 s are skipped entirely, so physics never takes one huge step.
	 */
	@Override
	public final void update(float dt) {

		// A client not yet accepted sends packet 13 "name#slot" to address 0 and shows waiting
		// dialog 1. It sends again when 5 s pass without an answer.
		if (!BluetoothService.getInstance().serverMode && !multiplayer)
			if (!joinSent || joinTimer > 5) {
				if (BluetoothService.getInstance().discovering) {
					String str = playerName + "#" + playerSlot;

					BluetoothService.getInstance().send(
							new Packet((byte) 13, str
									.getBytes().length, str.getBytes()), 0);
					joinTimer = 0;
					joinSent = true;
					postShowDialog(1);
					Log.w("===RRR===", "sss: Sending join...");
				}
			}

		joinTimer += dt;

		if (BluetoothService.getInstance().discovering && !multiplayer)
			return;

		if (dt > 1) {
			return;
		}
		timestamp += dt;
		// First frame only. The engine starts looping (loop -1) and the horn plays once, and a
		// discovering server opens lobby dialog 2. A server or single player creates the cars,
		// places car 0 at "carpos_0" and stores that as the respawn point. It also loads the
		// checkpoints and the local model.
		if (firstFrame) {
			soundPool.play(engineSoundId, 1, 1, 1, -1, 1.0f);
			soundPool.play(hornSoundId, 1, 1, 1, 0, 1);
			if (BluetoothService.getInstance().serverMode
					&& BluetoothService.getInstance().discovering) {
				postShowDialog(2);
				broadcastPlayerList();
			}

			if (BluetoothService.getInstance().serverMode
					|| !BluetoothService.getInstance().discovering) {
				initCars();
				Vector3f pos = new Vector3f();
				pos = TextUtil.parseVector(getString("carpos_0"));
				setCarPosition(0, pos);
				localPlayer.position = new Vector3f(pos);

				loadMetaData();

				loadCarModel(0, playerSlot);
				localPlayer.crashes = playerSlot;
			}
		}

		firstFrame = false;

		// In the server lobby, before hosting starts, the player list is rebroadcast every 2 s.
		if (BluetoothService.getInstance().serverMode && !hosting)
			if (BluetoothService.getInstance().discovering) {
				statusTimer += dt;
				if (statusTimer > 2.0f) {
					broadcastPlayerList();
					statusTimer = 0;
				}
			}

		// Physics runs only while hosting. After raceOver the local car is still stepped, but with
		// zero input.
		if (hosting) {
			if (!raceOver)
				raceElapsed += dt;

			physicsTime += dt;

			if (!finished && raceOver) {
				updateCar(carInfo.mId, dt, 0, 0, 0, 1);
			}

			if (!finished && !raceOver) {
				updateCar(carInfo.mId, dt, carInfo.mAccelerationRate,
						carInfo.mBrakeRate, carInfo.mTurnRate,
						automatic ? 1 : 0);
				if (gearDelta != 0)
					setCarGearDelta(carInfo.mId, gearDelta);
				gearDelta = 0;
				// Physics results are copied into carInfo so they can be sent and used by the
				// steering code below.
				getCarAngularVelocity(carInfo.mId, carInfo.mAngularVelocity);
				getCarLinearVelocity(carInfo.mId, carInfo.mLinearVelocity);
				getCarPosition(carInfo.mId, carInfo.mPosition);
				getCarRotation(carInfo.mId, carInfo.mRotation);
				getCarData(carInfo.mId, carInfo);

				// fell off the track: put the car back at the last checkpoint
				if (localPlayer != null)
					if (carInfo.mPosition.y < -20.5)
						if (localPlayer.position != null) {
							// Below y -20.5 the car is put 1 unit above its respawn point with
							// zero velocity. The point itself rises by 1 on each such reset, so
							// repeated falls respawn higher each time.
							localPlayer.position.add(new Vector3f(0f,
									1f, 0f));

							setCarPosition(carInfo.mId, localPlayer.position);
							setCarRotation(carInfo.mId, localPlayer.rotation);
							setCarAngularVelocity(carInfo.mId, new Vector3f(
									0f, 0f, 0f));
							setCarLinearVelocity(carInfo.mId, new Vector3f(
									0f, 0f, 0f));

						}

				if (BluetoothService.getInstance().discovering) {

					if (BluetoothService.getInstance().serverMode) {
						playerListTimer += dt;

						if (playerListTimer > 2.0f) {
							playerListTimer = 0;
							if (!hosting)
								broadcastPlayerList();
						}

					}

					// In a Bluetooth race the local car is sent every 0.25 s, about four packets a
					// second.
					carInfoSendTimer += dt;

					if (carInfoSendTimer > 0.25f) {
						carInfoSendTimer = 0;
						sendCarInfo();
					}
				}

			}

			// For each remote car, the first sighting copies it into lastCarInfo. Later frames
			// restore the last received pose into physics before stepping with the remote inputs,
			// so the simulation continues from network state.
			if (remoteCars.size() > 0) {
				Iterator i = remoteCars.values().iterator();
				while (i.hasNext()) {
					CarInfo info = (CarInfo) i.next();

					if (!lastCarInfo.containsKey(info.mId)) {
						CarInfo src = new CarInfo(info);
						lastCarInfo.put(info.mId, src);
					} else {
						CarInfo ci = (CarInfo) lastCarInfo.get(info.mId);

						setCarPosition(info.mId, ci.mPosition);
						setCarRotation(info.mId, ci.mRotation);

					}

					info.mTimestamp += dt;

					updateCar(info.mId, dt, info.mAccelerationRate,
							info.mBrakeRate, info.mTurnRate, 0);

				}

			}
		}

		// The base scene is updated with half the frame time.
		if (hosting)
			super.update(0.5f * dt);

		if (cameraFollow)
			camera.enabled = false;

		if (cameraEnabled && !cameraFollow) {

			// The camera sits autoCamDistance above the car and 0.15 of that further along z.
			// clampMax then caps each coordinate at autoCamDistance. With d 30 and the car at
			// (5,2,40), (5,32,44.5) becomes (5,30,30).
			getCarPosition(carInfo.mId, cameraPosition);

			cameraDelta.x = 0;
			cameraDelta.y = autoCamDistance;
			cameraDelta.z = autoCamDistance * 0.15f;

			cameraPosition.add(cameraDelta);
			cameraPosition.clampMax(autoCamDistance);

			camera.setPosition(cameraPosition);

			camera.setRotation(cameraOffset);
			camera.enabled = false;
		}

		// Each unit of zoom delta changes the camera height by 0.1.
		float zoom = InputState.getInstance().getZoomDelta();
		if (zoom != 0)
			autoCamDistance += zoom * 0.1f;

		if (BluetoothService.getInstance().discovering) {

			for (Iterator<Integer> it = remoteCars.keySet().iterator(); it
					.hasNext();) {
				Integer id = it.next();

				CarInfo ci = (CarInfo) remoteCars.get(id);
				if (ci != null) {
					CarInfo src = (CarInfo) lastCarInfo.get(ci.mId);
					if (src != null)
						if (id != carInfo.mId) {
							
							{
								// The shown position closes 7*dt of the remaining gap each frame,
								// about 23% at 30 fps. If any axis is still more than 10 off, it
								// snaps. The first sighting only creates the entries.
								getCarPosition(ci.mId, src.mPosition);
								getCarRotation(ci.mId, src.mRotation);

								// smooth the displayed position of remote cars, snapping on large jumps
								if (smoothedCars.containsKey(ci.mId)) {
									CarInfo prevInfo = (CarInfo) interpolatedCars
											.get(ci.mId);

									prevInfo.mPosition.x += (src.mPosition.x - prevInfo.mPosition.x)
											* dt * 7;
									prevInfo.mPosition.y += (src.mPosition.y - prevInfo.mPosition.y)
											* dt * 7;
									prevInfo.mPosition.z += (src.mPosition.z - prevInfo.mPosition.z)
											* dt * 7;

									if (Math
											.abs(prevInfo.mPosition.x
													- src.mPosition.x) > 10
											|| Math.abs(prevInfo.mPosition.y
													- src.mPosition.y) > 10
											|| Math.abs(prevInfo.mPosition.z
													- src.mPosition.z) > 10) {
										prevInfo.mPosition.x = src.mPosition.x;
										prevInfo.mPosition.y = src.mPosition.y;
										prevInfo.mPosition.z = src.mPosition.z;
									}

									setCarPosition(ci.mId, prevInfo.mPosition);

								} else {
									smoothedCars.put(ci.mId, new CarInfo(ci));
									interpolatedCars.put(ci.mId,
											new CarInfo(ci));
								}

							}
						}

				}

			}
		}

		if (hosting)
			if (!finished)
				if (!raceOver) {

					// Mode 3 projects the touch onto the horizontal plane at the car's height: t
					// solves (p + t*ray).y = car y. Y is flipped because view Y grows downward,
					// and the offsets centre the view inside the viewport.
					if (mode == 3) {
						if (touchX > 0 && touchY > 0 && touchView != null) {

							// project the touch onto the plane at the car's height
							camera.getCameraRay(touchX, touchView
									.getMeasuredHeight()
									- touchY, -((float) camera.viewportWidth - touchView
									.getMeasuredWidth()) / 2, -((float) camera.viewportHeight - touchView
									.getMeasuredHeight()) / 2, camera.viewportWidth,
									camera.viewportHeight, pickRay);
							camera.getPosition(pickPoint);

							float t = -(pickPoint.dot(upVector) - carInfo.mPosition.y)
									/ pickRay.dot(upVector);
							pickHit.set(pickPoint);
							pickRay.scale(t);

							pickHit.add(pickRay);

							carToTarget.set(pickHit);
							carToTarget.sub(carInfo.mPosition);
							float dist = carToTarget.length();

							originVector.set(this.forwardVector);
							QuatMath.rotateVector(carInfo.mRotation,
									this.forwardVector, originVector);

							carToTarget.y = 0;
							originVector.y = 0;
							boolean backMode = false;

							// Beyond 5 units the car drives forward, or reverses at half power
							// when the target is more than 90 degrees off. When reversing, the
							// heading is flipped so steering is measured from the rear. Within 5
							// units it brakes at -1.
							if (dist > 5) {
								carInfo.mAccelerationRate = 1;

								if (Math.abs(carToTarget.angle(originVector)) > (float) (Math.PI / 2)) {
									carInfo.mAccelerationRate = -0.5f;
									backMode = true;

									originVector.scale(-1.0f);

								}

								carInfo.mBrakeRate = 0;

							} else {

								carInfo.mAccelerationRate = 0;
								carInfo.mBrakeRate = -1;
							}

							// The turn size is the angle in radians. A point is nearer one of two
							// opposite unit normals exactly when its dot product with that normal
							// is positive, so the comparison picks the side regardless of
							// distance. Clamping to ±1 gives full lock beyond about 57 degrees. A
							// target 30 degrees toward the left normal gives +0.52.
							carInfo.mTurnRate = -carToTarget.angle(originVector);

							leftNormal.set(originVector.z, 0, -originVector.x);
							rightNormal.set(-originVector.z, 0, originVector.x);
							toCarVector.set(carToTarget);

							if (leftNormal.distance(toCarVector) < rightNormal
									.distance(toCarVector))
								carInfo.mTurnRate = -carInfo.mTurnRate;

							if (carInfo.mTurnRate > 1)
								carInfo.mTurnRate = 1;
							if (carInfo.mTurnRate < -1)
								carInfo.mTurnRate = -1;

							// reversing: mirror the steering
							if (backMode)
								carInfo.mTurnRate = -carInfo.mTurnRate;

						} else {
							carInfo.mAccelerationRate = 0;
							carInfo.mBrakeRate = 0;
							steering = false;
						}
					} else if (mode == 2) {

						if (touchX > 0 && touchY > 0 && touchView != null
								&& carToTarget.length() > 0) {

							originVector.set(this.forwardVector);
							QuatMath.rotateVector(carInfo.mRotation,
									this.forwardVector, originVector);

							carToTarget.y = 0;
							originVector.y = 0;

							carInfo.mAccelerationRate = 1;

							if (Math.abs(carToTarget.angle(originVector)) > (float) (Math.PI / 2)) {
								carInfo.mAccelerationRate = -0.5f;

							}

							carInfo.mBrakeRate = 0;

							carInfo.mTurnRate = -carToTarget.angle(originVector);

							leftNormal.set(originVector.z, 0, -originVector.x);
							rightNormal.set(-originVector.z, 0, originVector.x);
							toCarVector.set(carToTarget);

							if (leftNormal.distance(toCarVector) < rightNormal
									.distance(toCarVector))
								carInfo.mTurnRate = -carInfo.mTurnRate;

							if (carInfo.mTurnRate > 1)
								carInfo.mTurnRate = 1;
							if (carInfo.mTurnRate < -1)
								carInfo.mTurnRate = -1;

							Log.w("dd", carInfo.mTurnRate + "    "
									+ originVector + "    " + carToTarget);

						} else {
							carInfo.mAccelerationRate = 0;
							carInfo.mBrakeRate = 0;
							steering = false;
						}
					} else if (mode == 6) {

						if (carToTarget.length() > 0.1f) {

							originVector.set(this.forwardVector);
							QuatMath.rotateVector(carInfo.mRotation,
									this.forwardVector, originVector);

							carToTarget.y = 0;
							originVector.y = 0;

							carInfo.mAccelerationRate = 1;

							if (Math.abs(carToTarget.angle(originVector)) > (float) (Math.PI / 2)) {
								carInfo.mAccelerationRate = -0.5f;

							}

							carInfo.mBrakeRate = 0;

							carInfo.mTurnRate = -carToTarget.angle(originVector);

							leftNormal.set(originVector.z, 0, -originVector.x);
							rightNormal.set(-originVector.z, 0, originVector.x);
							toCarVector.set(carToTarget);

							if (leftNormal.distance(toCarVector) < rightNormal
									.distance(toCarVector))
								carInfo.mTurnRate = -carInfo.mTurnRate;

							if (carInfo.mTurnRate > 1)
								carInfo.mTurnRate = 1;
							if (carInfo.mTurnRate < -1)
								carInfo.mTurnRate = -1;

							Log.w("dd", carInfo.mTurnRate + "    "
									+ originVector + "    " + carToTarget);

						} else {
							carInfo.mAccelerationRate = 0;
							carInfo.mBrakeRate = 0;
							steering = false;
						}
					}

				}

		broadcastTimer += dt;
		syncTimer += dt;
		// The server or a single player re-ranks every 0.5 s. This happens under the entries lock
		// because the packet handler can change the table.
		if (BluetoothService.getInstance().serverMode
				|| !BluetoothService.getInstance().discovering)

			if (broadcastTimer > 0.5f) {
				broadcastTimer = 0;

				synchronized (playerState.entries) {
					updateCheckpoints();
					sendPlayerState();

				}

			}

		waterOffset += dt;

		try {
			// The HUD is refreshed on the UI thread every frame.
			activity.runOnUiThread(new HudUpdate(this));
		} catch (Exception ex) {

		}

		// engine pitch follows speed relative to the current gear
		float engineRate = 1 + (carInfo.mCurrentSpeed - carInfo.mCurrentGear * 10)
				/ 30.0f;

		engineRate *= 0.5f;

		if (engineRate < 0.5f)
			engineRate = 0.5f;

		if (engineRate > 2.0f)
			engineRate = 2.0f;

		if (raceOver)
			engineRate = 0.5f;

		soundPool.setRate(engineSoundId, engineRate);

		// A change in speed between two frames above 40 plays the hard crash sound; above 20 plays
		// the light one.
		if (Math.abs(lastSpeed - carInfo.mCurrentSpeed) > 40) {

			soundPool.play(hardCrashSoundId, 1, 1, 1, 0, 1);
			Log.w("Crash", "Crash");
		} else if (Math.abs(lastSpeed - carInfo.mCurrentSpeed) > 20) {
			soundPool.play(crashSoundId, 1, 1, 1, 0, 1);
		}

		lastSpeed = carInfo.mCurrentSpeed;

		// record a ghost frame every 0.2 s
		if(hosting && !raceOver)
		{
			// Snapshots are keyed by raceElapsed. When all 1000 pooled objects are used, a fresh
			// array replaces the pool instead of reusing it, because ghostRecording still
			// references the earlier snapshots. One pool covers 200 s of recording.
			ghostTimer += dt;
			if(ghostTimer>0.2f)
			{
				ghostTimer = 0;

				PoseSnapshot ss;

				ss = frameBuffer[frameIndex];
				frameIndex++;

				if(frameIndex>=1000)
				{
					frameIndex=0;
					frameBuffer = new PoseSnapshot[1000];
					for (int i = 0; i < 1000; ++i)
						frameBuffer[i] = new PoseSnapshot();

				}
				getCarPosition(carInfo.mId, ss.position);

				getCarRotation(carInfo.mId, ss.rotation);

				ghostRecording.put(raceElapsed, ss);

			}
		}
	}

	/**
	 * A server drops the car, slot and ranking entry tied to that address, shows a toast and
	 * rebroadcasts the list. A client ends the activity.
	 */
	@Override
	public final void onConnectionLost(int addr) {

		if (BluetoothService.getInstance().serverMode) {

			Iterator i = playerSlots.keySet().iterator();
			while (i.hasNext()) {
				Byte key = (Byte) i.next();
				if (((Integer) playerSlots.get(key)).equals(addr)) {
					remoteCars.remove(key.intValue());
					playerSlots.remove(key);
					playerState.entries.remove(key.intValue());
					break;
				}
			}

			try {
				if (playerNames.get(addr) != null) {
					postMessage("Player \"" +playerNames.get(addr)+"\" disconnected.", Toast.LENGTH_SHORT);

					playerNames.remove(addr);
				}
			} catch (Exception ex) {

			}

			try {
				if (playerNames.get(addr) != null) {
					postMessage("Player \"" +playerNames.get(addr)+"\" disconnected.", Toast.LENGTH_SHORT);

					pendingPlayers.remove(addr);
				}
			} catch (Exception ex) {

			}

			broadcastPlayerList();
		} else {
			connected = false;
			activity.finish();
			postMessage("Connetion with game server lost", Toast.LENGTH_LONG);
		}

	}

	@Override
	public final void onDeviceFound(BluetoothDevice btd) {

	}


	/**
	 * Dispatches on the packet type byte. Each case ends with break, including through the catch
	 * blocks of case 12.
	 */
	@Override
	public final void onPacket(Packet p, int sender) {

		ObjectInputStream ois;

		switch (p.type) {

		// Car state from another device. Packets carrying the local car's own id are ignored.
		case 12:
			try {

				ois = new ObjectInputStream(new ByteArrayInputStream(
						p.payload)) {
					// Throws InvalidClassException for any class name that isCarDataClass refuses,
					// before the class is resolved.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isCarDataClass(desc.getName()))
							throw new InvalidClassException(desc.getName(),
									"Unexpected class in car data");
						return super.resolveClass(desc);
					}
				};
				CarInfo newInfo = (CarInfo) ois.readObject();

				if (newInfo.mId != carInfo.mId) {
					ois.close();
					Log.w("---RRR---", "Reveiced car data: "
							+ newInfo.toString());

					// A packet is rejected when the stored timestamp exceeds the new one by at
					// least 1/6 s. Stored 5.0 and incoming 4.8 differ by 0.2, so the packet is
					// rejected and the stored timestamp becomes 4.8. Incoming 4.9 would be
					// accepted.
					if (remoteCars.containsKey(newInfo.mId)
							&& !(((CarInfo) remoteCars.get(newInfo.mId)).mTimestamp
									- newInfo.mTimestamp < 0.16666667f)) {

						if (remoteCars.containsKey(newInfo.mId))
							((CarInfo) remoteCars.get(newInfo.mId)).mTimestamp = newInfo.mTimestamp;

						Log.e("---RRR---", "!!!!Packet rejected: car data:"

						+ ((CarInfo) remoteCars.get(newInfo.mId)).mTimestamp

						+ "," + newInfo.mTimestamp);

					} else {

						// On acceptance, the velocities and data go to physics. lastCarInfo shares
						// the received position and rotation objects, so update restores that pose
						// on the next frame.
						remoteCars.put(newInfo.mId, newInfo);
						remoteActive.put(newInfo.mId, 1.0f);

						setCarAngularVelocity(newInfo.mId,
								newInfo.mAngularVelocity);
						setCarLinearVelocity(newInfo.mId,
								newInfo.mLinearVelocity);

						if (lastCarInfo.containsKey(newInfo.mId)) {
							((CarInfo) lastCarInfo.get(newInfo.mId)).mPosition = newInfo.mPosition;
							((CarInfo) lastCarInfo.get(newInfo.mId)).mRotation = newInfo.mRotation;
						}

						setCarData(newInfo.mId, newInfo);

					}

					// the server relays car data to all other clients
					if (BluetoothService.getInstance().serverMode) {
						// Every slot holder except the sender gets the packet, and so do all
						// pending addresses.
						Iterator j = playerSlots.keySet().iterator();

						while (j.hasNext()) {
							Byte key = (Byte) j.next();
							if (((Integer) playerSlots.get(key)).intValue() != sender) {
								BluetoothService.getInstance().send(
										p,
										((Integer) playerSlots.get(key))
												.intValue());
							}
						}

						j = pendingPlayers.keySet().iterator();
						while (j.hasNext()) {
							int addr = (Integer) j.next();
							BluetoothService.getInstance().send(p, addr);
						}

					}
				}
				break;

			} catch (StreamCorruptedException e) {

				e.printStackTrace();
				break;
			} catch (IOException e) {

				e.printStackTrace();
				break;
			} catch (ClassNotFoundException ex) {

				ex.printStackTrace();
				break;
			}

		// Join request. Handled only by a server that has a scene chosen, and only from addresses
		// not already known. The first free slot from 1 to 3 is taken; 0 means the game is full.
		case 13:

			Log.d("rrr", "sss: request join received");

			if (BluetoothService.getInstance().serverMode
					&& raceId >= 0
					&& !playerNames.containsKey(sender)
					&& !pendingPlayers.containsKey(sender)) {
				byte id = 0;

				for (byte i = 1; i < 4; i++)
					if (!playerSlots.containsKey(i)) {
						id = i;

						break;
					} else
						Log.d("rrr", "sss: err " + i);

				String str = new String(p.payload);
				// The payload must split into exactly "name#model"; anything else is ignored.
				if (str.split("#").length == 2) {
					String name = str.split("#")[0];
					int carModel = Integer.parseInt(str.split("#")[1]);

					// Accepted only while the lobby is open and a slot is free. The reply is
					// packet 14 with [slot, raceId, hosting flag] in 8 bytes. Otherwise packet 15
					// with zeros is sent.
					if (id > 0 && !hosting) {
						playerSlots.put(id, sender);
						playerNames.put(sender, name);

						RaceEntry entry = new RaceEntry();
						entry.name = name;
						entry.carId = id;
						entry.crashes = carModel;

						synchronized (playerState.entries) {
							playerState.entries.put((int) id, entry);
						}

						byte[] buffer = new byte[8];
						buffer[0] = id;
						buffer[1] = (byte) raceId;
						buffer[2] = (byte) (hosting ? 1 : 0);

						BluetoothService.getInstance().send(
								new Packet((byte) 14, 8, buffer),
								sender);

						postMessage("Player \"" +name+"\" joined game.", Toast.LENGTH_SHORT);

						loadCarModel(id, entry.crashes);
						broadcastPlayerList();
					} else {
						byte[] buffer = new byte[8];

						BluetoothService.getInstance().send(
								new Packet((byte) 15, 8, buffer),
								sender);

						broadcastPlayerList();
					}
				}
			}

			break;

		// Accepted by the server. This device becomes car payload[0] in race payload[1]. Scene
		// loading is queued through glView.queueEvent so it runs on the renderer's thread.
		case 14:

			Log.d("rrr", "sss: answer received " + carInfo.mId);
			postDismissDialog(1);
			carInfo.mId = p.payload[0];
			multiplayer = true;

			raceId = p.payload[1];

			activity.glView.queueEvent(new SceneLoadTask(this,
					p));

			break;

		// Rejected by the server; the activity ends.
		case 15:
			postMessage("Race already started, disconnecting...", Toast.LENGTH_SHORT);
			activity.finish();
			break;

		// The server started the race, so this client begins running physics.
		case 16:
			hosting = true;
			postDismissDialog(3);

			break;

		// Player list text from the server, shown as it arrives.
		case 17:

			if (p.payload != null) {

				String str = new String(p.payload);

				activity.runOnUiThread(new ConnectedPlayersTextRefresh(
						this, str));

			}

			break;

		// Ranking table sent to clients. Models are loaded for the other cars from their carId and
		// model number. onRaceFinished runs when the local finished flag turns from false to true.
		case 18:

			if (!BluetoothService.getInstance().serverMode)

				synchronized (playerState.entries) {

					localPlayer = (RaceEntry) playerState.entries
							.get(carInfo.mId);

					boolean prevFinish = false;

					if (localPlayer != null)
						prevFinish = localPlayer.finished;

					playerState = (RaceEntryTable) p.getObject();

					if (playerState != null) {
						sendPlayerState();

						localPlayer = (RaceEntry) playerState.entries
								.get(carInfo.mId);

						Iterator i = playerState.entries.keySet().iterator();
						while (i.hasNext()) {
							Integer id = (Integer) i.next();
							if (id != carInfo.mId)
								loadCarModel(
										((RaceEntry) playerState.entries.get(id)).carId,
										((RaceEntry) playerState.entries.get(id)).crashes);

						}

						if (localPlayer != null)
							if (prevFinish == false && localPlayer.finished)
								onRaceFinished();

					}
				}
			break;

		// Race start from the server: opens the main menu with NewRace set.
		case 19:
			connected = true;

			Intent intent = new Intent(activity, MenuMainActivity.class);
			intent.putExtra("NewRace", true);
			activity.startActivity(intent);

			break;
		}

	}

	@Override
	public final void onConnected() {

	}

	/**
	 * Accepts the names of array and object classes from the serialized stream. Leading '[' are
	 * stripped, so "[F" leaves "F", a primitive, which is accepted. "[Ljavax.vecmath.Vector3f;"
	 * leaves javax.vecmath.Vector3f, which is accepted.
	 */
	private static boolean isCarDataClass(String name) {
		String n = name;
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() == 1)
			return true;
		if (n.startsWith("L") && n.endsWith(";"))
			n = n.substring(1, n.length() - 1);
		return n.equals(CarInfo.class.getName())
				|| n.startsWith("javax.vecmath.")
				|| n.equals("java.lang.String")
				|| n.equals("java.lang.Number")
				|| n.equals("java.lang.Float")
				|| n.equals("java.lang.Integer");
	}

	/**
	 * Loads every car texture and mesh, the shadow texture and the sounds. All assets share one
	 * try block, so the first missing one skips the rest. The sound pool is created only once.
	 */
	public final void loadAssets(GL10 gl) {

		try {
			InputStream is;

			is = activity.getAssets().open("cars/syrena1.png");
			addTexture("Syrena1.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/syrena2.png");
			addTexture("Syrena2.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/syrena3.png");
			addTexture("Syrena3.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/syrena4.png");
			addTexture("Syrena4.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/FSOSyrena105.3ds");
			loadModelFromStream("FSOSyrena105.3ds", is);
			smoothModelNormals("FSOSyrena105.3ds", 90);

			is = activity.getAssets().open("cars/polonez1.png");
			addTexture("polonez1.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/polonez2.png");
			addTexture("polonez2.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/polonez3.png");
			addTexture("polonez3.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/polonez4.png");
			addTexture("polonez4.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/FSOPolonez.3ds");
			loadModelFromStream("FSOPolonez.3ds", is);
			smoothModelNormals("FSOPolonez.3ds", 90);

			is = activity.getAssets().open("cars/maluch1.png");
			addTexture("maluch1.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/maluch2.png");
			addTexture("maluch2.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/maluch3.png");
			addTexture("maluch3.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/maluch4.png");
			addTexture("maluch4.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/maluch.3ds");
			loadModelFromStream("maluch.3ds", is);
			smoothModelNormals("maluch.3ds", 90);

			is = activity.getAssets().open("cars/owca.jpg");
			addTexture("owca.jpg", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/owca.3ds");
			loadModelFromStream("owca.3ds", is);
			smoothModelNormals("owca.3ds", 90);

			is = activity.getAssets().open("cars/ursus.png");
			addTexture("ursus.png", PhysCarRenderer.loadTexture(gl, is));

			is = activity.getAssets().open("cars/traktor.3ds");
			loadModelFromStream("traktor.3ds", is);

			is = activity.getAssets().open("cars/car_shadow.png");
			shadowTexture = PhysCarRenderer.loadTexture(gl, is);

		} catch (IOException ex) {
			Log.e("===RRR===", "Texture loading error: ", ex);
		}

		try {
			if (soundPool == null)
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

			engineSoundId = soundPool.load(activity, R.raw.sfx_engine3, 1);
			crashSoundId = soundPool.load(activity, R.raw.sfx_crash1, 1);
			hardCrashSoundId = soundPool.load(activity, R.raw.sfx_crash2, 1);
			applauseSoundId = soundPool.load(activity, R.raw.sfx_applause, 1);
			hornSoundId = soundPool.load(activity, R.raw.sfx_horn, 1);
		} catch (Exception ex) {

			Log.e("Sound error", "Sound error", ex);

		}

	}

	@Override
	public final void onServerStarted() {
	}

	/**
	 * Loads every .jpg and .png in "scenes/<raceId>" before any .3ds in that folder. It then reads
	 * the stored replay; if that fails, the error is logged and ghostFrames keeps its previous
	 * value.
	 */
	public final void loadSceneAssets(GL10 gl) {

		String[] files = null;

		try {
			Log.i("===RRR===", "Listing assets: scenes/" + raceId);
			files = activity.getAssets().list("scenes/" + raceId);
		} catch (Exception ex) {
			Log.e("===RRR===", "Assets listing error: ", ex);
		}

		if (files != null) {
			for (String file : files)
				if (file.endsWith(".jpg") || file.endsWith(".png"))
					try {
						InputStream is;

						Log.i("===RRR===", "Loading tecture: " + file);

						is = activity.getAssets().open("scenes/" + raceId + "/" + file);
						addTexture(file, PhysCarRenderer.loadTexture(gl, is));
					} catch (Exception ex) {
						Log.e("===RRR===", "Texture loading error: ", ex);
					}

			for (String file : files)
				if (file.endsWith(".3ds"))
					try {
						InputStream is;

						Log.i("===RRR===", "Loading model: " + file);

						is = activity.getAssets().open("scenes/" + raceId + "/" + file);
						loadModelFromStream(file, is);
					} catch (Exception ex) {
						Log.e("===RRR===", "Model loading error: ", ex);
					}

		}
		
		try {
			FileInputStream in = activity.openFileInput("scene"+raceId+".best");
			ObjectInputStream iStream = new ObjectInputStream(in);
			ghostFrames = (TreeMap) iStream.readObject();
			iStream.close();

		} catch (Exception e) {
			Log.e("RRR", "ghost data failed: ", e);
		}


	}

	@Override
	public final void onConnectGaveUp() {
	}

	@Override
	public final void onNewIncoming() {
		postMessage("New incomming connection accepted", Toast.LENGTH_SHORT);
	}

	/**
	 * On a server, closes the lobby dialog, broadcasts packet 16 so clients start physics, and
	 * resets both race clocks.
	 */
	public final void startHosting() {
		if (BluetoothService.getInstance().serverMode) {
			postDismissDialog(2);
			byte[] buf = new byte[8];
			BluetoothService.getInstance().broadcast(
					new Packet((byte) 16, buf));
			hosting = true;
			raceElapsed = 0;
			physicsTime = 0;
		}
	}

	/**
	 * Broadcasts packet 19 and replaces this scene as the Bluetooth listener, so later packets no
	 * longer reach onPacket.
	 */
	public final void startRace() {
		BluetoothService.getInstance().broadcast(
				new Packet((byte) 19, new byte[8]));
		connected = true;
		BluetoothService.getInstance().setListener(new IdleServiceListener());
	}

	public native void getCarAngularVelocity(int carId, Vector3f outVector);

	public native void getCarData(int carId, CarInfo outCarInfo);

	public native void getCarLinearVelocity(int carId, Vector3f outVector);

	public native void getCarPosition(int carId, Vector3f outVector);

	public native void getCarRotation(int carId, Quat4f outQuat);

	public native String getString(String key);

	public final void finishActivity() {
		activity.finish();
	}

	/**
	 * Restarts the looping engine sound and registers the orientation sensor at its fastest rate.
	 * pauseSound undoes both.
	 */
	public final void resumeSound() {
		try {
			soundPool.play(engineSoundId, 1, 1, 1, -1, 1.0f);
		} catch (Exception ex) {

		}

		if (sensorManager != null)
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_FASTEST);

	}

	public final void pauseSound() {

		try {
			if (soundPool != null)
				soundPool.stop(engineSoundId);
		} catch (Exception ex) {
			Log.e("rrr", "Pause sound ex", ex);
		}

		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	public final void stopSound() {
		try {
			soundPool.stop(engineSoundId);
			soundPool.release();
		} catch (Exception ex) {

			if (soundPool != null)
				soundPool.release();
		}

	}

	/**
	 * Drops the local car to y -3 and keeps its x and z.
	 */
	public final void resetCarHeight() {
		getCarPosition(carInfo.mId, carPosition);
		carPosition.y = -3.0f;
		setCarPosition(carInfo.mId, carPosition);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.GearUpButton)
			gearDelta = 1;
		if (v.getId() == R.id.GearDownButton)
			gearDelta = -1;

		// The current raw tilt becomes the neutral pose for all later readings.
		if (v.getId() == R.id.SensorIndicator) {
			calibrationX = rawSensorX;
			calibrationY = rawSensorY;

			Log.w("sensor calibration max mama", calibrationX + " "
					+ calibrationY);

		}

	}

	public native void setCarGearDelta(int carId, int delta);

	/**
	 * Scales pitch by 1/20 and roll by 1/30, subtracts the calibration and clamps both to ±1. A
	 * pitch of 10 gives x 0.5, and a roll of -15 gives y -0.5.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			
			float r = 20;

			float x = ((event.values[1]) / r) ;
			float y = ((event.values[2]) / (r*1.5f));
			rawSensorX = x;
			rawSensorY = y;

			x -= calibrationX;
			y -= calibrationY;

			if (x > 1)
				x = 1;
			if (y > 1)
				y = 1;
			if (x < -1)
				x = -1;
			if (y < -1)
				y = -1;

			steerInputX = x;
			steerInputY = y;

			// Mode 5 ignores |y| below 0.2. Tilting one way accelerates and the other way brakes,
			// and x steers directly.
			if (mode == 5) {
				// dead zone around the neutral position
				if (y > 0 && y < 0.2f)
					y = 0;
				if (y < 0 && y > -0.2f)
					y = 0;

				if (y < 0)
					carInfo.mAccelerationRate = -y;
				else
					carInfo.mAccelerationRate = 0;

				if (y > 0)
					carInfo.mBrakeRate = y;
				else
					carInfo.mBrakeRate = 0;

				carInfo.mTurnRate = x;

			}

			// Mode 6 turns the tilt vector into world space with the camera rotation and flattens
			// it. The result becomes the carToTarget heading that update steers toward.
			if (mode == 6) {

				steerInput.y = -y;
				steerInput.x = -x;

				camera.getRotation(steerRotation);
				
				QuatMath.rotateVector(steerRotation, backVector, steerDirection);

				QuatMath.rotateVector(carInfo.mRotation, forwardVector,
						originVector);

				QuatMath.rotateVector(steerRotation,steerInput,steerResult);

				Log.w("dd", steerResult + "");

				steerResult.y = 0;
				steerDirection.y = 0;

				carToTarget.set(steerResult);

			}

		}

	}

	/**
	 * GUIContainer events are first forwarded to the GL view. Driving input applies only while
	 * hosting; returning false hands the event back.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.GUIContainer){
			activity.glView.onTouchEvent(event);
		}
		
		if (!hosting)
			return false;

		// Mode 4: the buttons give full left or right turn, releasing them centres the wheel, and
		// the car always accelerates fully.
		if (mode == 4) {
			if (v.getId() == R.id.buttonSteeringLeft)
				carInfo.mTurnRate = 1;
			if (v.getId() == R.id.buttonSteeringRight)
				carInfo.mTurnRate = -1;

			if (v.getId() == R.id.buttonSteeringRight
					|| v.getId() == R.id.buttonSteeringLeft)
				if (event.getAction() == MotionEvent.ACTION_UP)
					carInfo.mTurnRate = 0;

			carInfo.mAccelerationRate = 1;

		}

		// Mode 3 keeps the latest touch for update and logs the ground point under a new press.
		// Releasing clears the touch and stops the car.
		if (mode == 3)

			if (v.getId() == R.id.GUIContainer) {

				touchView = v;

				touchX = event.getX();
				touchY = event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchX = 0;
					touchY = 0;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN)
					if (touchX > 0 && touchY > 0 && touchView != null) {

						camera.getCameraRay(touchX, touchView
								.getMeasuredHeight()
								- touchY, -((float) camera.viewportWidth - touchView
								.getMeasuredWidth()) / 2, -((float) camera.viewportHeight - touchView
								.getMeasuredHeight()) / 2, camera.viewportWidth, camera.viewportHeight,
								pickRay);
						camera.getPosition(pickPoint);

						float t = -(pickPoint.dot(upVector) - carInfo.mPosition.y)
								/ pickRay.dot(upVector);
						pickHit.set(pickPoint);
						pickRay.scale(t);
						pickHit.add(pickRay);

						Log.i("Intersection", pickHit.toString());

					}

			}

		// Mode 1 maps the pad to -1..1 at four times the offset from its centre. A touch at 10% of
		// the height gives y -1.6, clamped to -1, which means full acceleration.
		if (mode == 1)
			if (v.getId() == R.id.StearingImage) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					for (int i = 0; i < event.getPointerCount(); i++) {

						float y = (event.getY(i) / v.getMeasuredHeight() - 0.5f) * 4;
						float x = (event.getX(i) / v.getMeasuredWidth() - 0.5f) * 4;

						if (x < -1)
							x = -1;
						if (x > 1)
							x = 1;
						if (y < -1)
							y = -1;
						if (y > 1)
							y = 1;

						steerInput.z -= y;

						// Ignores |x| up to 0.5 and shifts larger values toward zero, so full
						// deflection gives a turn of 0.5. An x of 0.8 gives 0.3, and a turn rate
						// of -0.3.
						if (x > 0) {
							x -= 0.5f;

							if (x < 0)
								x = 0;
						}

						if (x < 0) {
							x += 0.5f;

							if (x > 0)
								x = 0;
						}

						if (y < 0)
							carInfo.mAccelerationRate = -y;
						else
							carInfo.mAccelerationRate = 0;

						if (y > 0)
							carInfo.mBrakeRate = y;
						else
							carInfo.mBrakeRate = 0;

						carInfo.mTurnRate = -x;
					}
					steering = true;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					carInfo.mAccelerationRate = 0;
					carInfo.mBrakeRate = 0;
					steering = false;
				}

				return true;
			}

		// Mode 2 maps the drag to a direction, rotates it by the camera rotation and stores it
		// flat in carToTarget for update.
		if (mode == 2)
			if (v.getId() == R.id.StearingImage) {

				touchView = v;

				touchX = event.getX();
				touchY = event.getY();

				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					for (int i = 0; i < event.getPointerCount(); i++) {

						float y = (event.getY(i) / v.getMeasuredHeight() - 0.5f) * 2;
						float x = (event.getX(i) / v.getMeasuredWidth() - 0.5f) * 4;

						if (x < -1)
							x = -1;
						if (x > 1)
							x = 1;
						if (y < -1)
							y = -1;
						if (y > 1)
							y = 1;

						steerInput.y = -y;
						steerInput.x = x;

					}
					steering = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					touchX = 0;
					touchY = 0;

				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					camera.getRotation(steerRotation);
					QuatMath.rotateVector(steerRotation, backVector, steerDirection);

					QuatMath.rotateVector(carInfo.mRotation, forwardVector,
							originVector);

					QuatMath.rotateVector(steerRotation,steerInput,steerResult);

					Log.w("dd", steerResult + "");

					steerResult.y = 0;
					steerDirection.y = 0;

					carToTarget.set(steerResult);
				}

			}

		return true;
	}

	public native void renderCarsWheels();

	public native void setCarAngularVelocity(int carId, Vector3f vector);

	public native void setCarData(int carId, CarInfo info);

	public native void setCarLinearVelocity(int carId, Vector3f vector);

	public native void setCarModelTexture(int carId, String name,
			String textureName);

	public native void setCarPosition(int carId, Vector3f position);

	public native void setCarRotation(int carId, Quat4f rotation);

	private float carInfoSendTimer;
	/**
	 * Race time in seconds. It keys the replay frames, picks the replay pose in render and is
	 * compared to the stored best; it stops once raceOver is set.
	 */
	public float raceElapsed;
	float ghostTimer;
	PoseSnapshot pose;

	/**
	 * Pool of reusable snapshots; frameIndex is the next one to fill.
	 */
	PoseSnapshot[] frameBuffer;

	private TreeMap ghostRecording;

	int frameIndex = 0;

}
