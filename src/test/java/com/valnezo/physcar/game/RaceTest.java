package com.valnezo.physcar.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valnezo.physcar.MainActivity;
import com.valnezo.physcar.R;
import com.valnezo.testhost.FakeGl;
import com.valnezo.testhost.ShadowPhysCarScene;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** A race on map 5: a circle of radius 30 m left of the start, ten checkpoints, the finish at the start. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	ShadowPhysCarScene cars;
	GL10 gl;
	int ghostDraws;

	/**
	 * Ten points 36° apart on a circle of radius 30 centred at x = -30. For example, k = 0 gives
	 * (0, 0, 0), the start. k = 2 gives phi = -72°, so x = -30 + 30 × 0.309 ≈ -20.73 and z = 30 ×
	 * -0.951 ≈ -28.53.
	 */
	static float[] checkpoint(int k) {
		double phi = -Math.toRadians(36 * k);
		return new float[] { (float) (-30 + 30 * Math.cos(phi)), 0, (float) (30 * Math.sin(phi)) };
	}

	/** Opens the race as the car menu does, with the steering and gearbox settings given. */
	void start(String steering, String gearbox) {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("steeringPref", steering).putString("gearboxPref", gearbox).commit();
		Intent intent = new Intent(app, MainActivity.class).putExtra("useAR", false).putExtra("myCar", 1)
				.putExtra("level", 5).putExtra("freelative", false);
		controller = Robolectric.buildActivity(MainActivity.class, intent).create();
		activity = controller.get();
		// The sensor is added after create and before resume, so the listener the activity
		// registers on resume finds it.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		controller.start().resume().visible();
		GL10 fake = FakeGl.create();
		// Every call is forwarded to the fake GL; only the alpha of glColor4f is inspected.
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, args) -> {
			if (m.getName().equals("glColor4f") && (Float) args[3] == 0.3f)
				ghostDraws++;
			return m.invoke(fake, args);
		});
		activity.game.onSurfaceCreated(gl, null);
		StringBuilder points = new StringBuilder();
		// Locale.US keeps the decimal separator a dot, so the scene parser reads each coordinate
		// pair.
		for (int k = 0; k < 10; k++)
			points.append(String.format(Locale.US, "%.2f %.2f ", checkpoint(k)[0], checkpoint(k)[2]));
		activity.game.scene.loadSceneFromStream(new ByteArrayInputStream(("<scene><string name=\"carpos_0\">0 1 0</string>"
				+ "<string name=\"meta_pos\">0 1 0</string><string name=\"checkpoints\">" + points + "</string></scene>").getBytes()));
		activity.game.onSurfaceChanged(gl, 800, 480);
		cars = Shadow.extract(activity.game.scene);
		// Twelve frames are 600 ms of looper time before the test begins.
		frames(12);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.game.onDrawFrame(gl);
		}
	}

	SensorManager sensors() {
		return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Tilts the phone: pitch and roll in degrees, as the orientation sensor gives them. */
	void tilt(float pitch, float roll) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION)).setTimestamp(1).setValues(new float[] { 0, pitch, roll }).build());
	}

	void touch(int id, int action, float x, float y) {
		// The event's down and event times are 0.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void place(int car, float[] p) {
		cars.cars[car].position[0] = p[0];
		cars.cars[car].position[1] = 1;
		cars.cars[car].position[2] = p[2];
		// Puts the car at height 1, then runs 11 frames, 550 ms, so the race registers the new
		// spot.
		frames(11);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when no shown alert dialog has this title; it does not check whether the dialog
	 * is still showing.
	 */
	AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void raceToTheFinishSavesTheRecordUnlocksACarAndTheNextRaceShowsTheGhost() {
		// Cars 1 to 3 are already open, so finishing this race is what opens car 4.
		RuntimeEnvironment.getApplication().getSharedPreferences("cars", 0).edit().putBoolean("1", true)
				.putBoolean("2", true).putBoolean("3", true).commit();
		start("sensor", "auto");
		tilt(8f / 30 * 20, -15);
		// The pause must unregister the scene as a sensor listener. The resume registers it again
		// before the race runs.
		controller.pause();
		assertTrue(!shadowOf(sensors()).hasListener(activity.game.scene));
		controller.resume();
		// Runs at most 2000 frames, which is 100 s of looper time, until raceOver is set.
		for (int i = 0; i < 2000 && !activity.game.scene.raceOver; i++)
			frames(1);
		assertEquals("Lap: 3 / 3", text(R.id.raceInfo1));
		float time = activity.game.scene.raceElapsed;
		// The best time is stored under the map number "5" and equals the race's elapsed time.
		assertEquals(time, activity.getSharedPreferences("highscores", 0).getFloat("5", 0), 0);
		assertTrue(activity.getSharedPreferences("cars", 0).getBoolean("4", false));
		assertTrue(dialog("Race finished!").isShowing());
		assertTrue(shadowOf(dialog("New record!")).getMessage().toString().contains("FSO Syrena 105 Red"));
		// The first race has no stored record, so no ghost is drawn.
		assertEquals(0, ghostDraws);

		start("sensor", "auto");
		frames(40);
		// After a stored record, the second race draws the ghost with alpha 0.3.
		assertTrue(ghostDraws > 0);
		// With the GL view focused, the menu key finishes the activity.
		assertTrue(activity.glView.requestFocus());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkpointsCountLapsShowTheWrongWayAndAFallPutsTheCarBack() {
		start("goto", "auto");
		assertEquals("Lap: 1 / 3", text(R.id.raceInfo1));
		assertEquals(View.GONE, activity.findViewById(R.id.wrongWayInfo).getVisibility());
		// Reaching checkpoint 8 right after the start is going the wrong way round, and shows the
		// warning.
		place(0, checkpoint(8));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wrongWayInfo).getVisibility());
		// k = 2 to 11 visits checkpoints 2 to 9, then 0 and 1. That completes a lap and clears the
		// warning.
		for (int k = 2; k <= 11; k++)
			place(0, checkpoint(k % 10));
		assertEquals("Lap: 2 / 3", text(R.id.raceInfo1));
		assertEquals(View.GONE, activity.findViewById(R.id.wrongWayInfo).getVisibility());
		// A car that falls to y = -30 is put back at x = 0 and y = 2 after one frame.
		cars.cars[0].position[1] = -30;
		frames(1);
		assertEquals(0, cars.cars[0].position[0], 0.01);
		assertEquals(2, cars.cars[0].position[1], 0.01);
	}

	@Test
	public void rankingPutsTheRacerFurthestAlongFirst() {
		start("goto", "auto");
		RaceEntry rival = new RaceEntry();
		rival.name = "rival";
		rival.carId = 1;
		activity.game.scene.playerState.entries.put(1, rival);
		for (int k = 1; k <= 3; k++)
			place(1, checkpoint(k));
		assertEquals("1. rival 2. player1", text(R.id.raceInfo2).replaceAll("\\s+", " ").trim());
	}

	@Test
	public void finishersRankByFinishTimeAboveARacerStillRacing() {
		start("goto", "auto");
		for (int car = 1; car <= 2; car++) { // on their last lap: one checkpoint past the finish
			RaceEntry rival = new RaceEntry();
			rival.name = "rival" + car;
			rival.carId = car;
			rival.checkpoint = 4;
			rival.lapCount = 1;
			cars.cars[car].position[0] = -60; // away from the finish until placed
			activity.game.scene.playerState.entries.put(car, rival);
		}
		place(1, new float[] { 3, 0, 3 }); // crosses the finish first, further from its next checkpoint
		place(2, new float[] { -3, 0, -3 });
		// The rival that crossed the finish first ranks first, even though it is further from its
		// next checkpoint. Both finishers rank above the player who is still racing.
		assertEquals("1. rival1 2. rival2 3. player1", text(R.id.raceInfo2).replaceAll("\\s+", " ").trim());
	}

	/** Each steering setting turns touches or tilts into throttle, brake and steering (+1 left). */
	@Test
	public void steeringModesDriveTheCar() {
		start("goto", "auto");
		// In goto mode, a touch at the upper left gives full throttle, no brake, and a left turn.
		touch(R.id.GUIContainer, MotionEvent.ACTION_DOWN, 100, 100);
		frames(5);
		assertRates(1, 0, 1);
		start("vpcar", "auto");
		// In vpcar mode, a touch at (1, 159) on the steering image brakes and turns left.
		touch(R.id.StearingImage, MotionEvent.ACTION_MOVE, 1, 159);
		frames(1);
		assertRates(0, 1, 1);
		start("vpcamera", "auto");
		// In vpcamera mode, a touch at (80, 1) gives throttle with no turn.
		touch(R.id.StearingImage, MotionEvent.ACTION_MOVE, 80, 1);
		frames(1);
		assertRates(1, 0, 0);
		start("leftright", "manual");
		// The right button turns right (-1). In manual mode, the gear-up button shows gear 2.
		touch(R.id.buttonSteeringRight, MotionEvent.ACTION_DOWN, 5, 5);
		activity.findViewById(R.id.GearUpButton).performClick();
		frames(1);
		assertRates(1, 0, -1);
		assertEquals("2", text(R.id.gearNum));
		start("sensor", "auto");
		// A roll of 20 alone brakes and does not turn.
		tilt(0, 20);
		frames(1);
		assertRates(0, 1, 0);
		start("sensorcam", "auto");
		// In sensorcam mode, a tilt of (20, -20) gives throttle and a left turn after five frames.
		tilt(20, -20);
		frames(5);
		assertRates(1, 0, 1);
	}

	/**
	 * Throttle and brake are compared within 0.35; the turn rate is compared only by its sign.
	 */
	void assertRates(float acc, float brake, float turn) {
		CarInfo car = activity.game.scene.carInfo;
		assertEquals(acc, car.mAccelerationRate, 0.35);
		assertEquals(brake, car.mBrakeRate, 0.35);
		assertEquals(turn, Math.signum(car.mTurnRate), 0);
	}
}
