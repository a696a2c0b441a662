/*
 * Opens MainActivity with the extras the car menu sets, loads a small inline scene into the
 * engine, and drives the race by calling the renderer's callbacks on a fake GL, with 16 ms of
 * looper time per frame. frames also copies car 0's position into the car field, which the tests
 * read after each run. The tests cover the scene's start, lap and finish, steering toward a
 * touched point, and the two-finger camera zoom.
 */
package com.valnezo.physcar.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.valnezo.physcar.InputState;
import com.valnezo.physcar.MainActivity;
import com.valnezo.physcar.R;
import com.valnezo.testhost.FakeGl;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A race as the car menu opens it, its scene handed to the engine, driven frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EngineTest {
	/**
	 * Car 0 starts at (0, 1, 0) and the finish is at z = -5. The checkpoints are the x z pairs (0,
	 * 0), (0, -60) and (60, -60).
	 */
	static final String SCENE = "<scene><string name=\"carpos_0\">0 1 0</string><string name=\"meta_pos\">0 1 -5</string>"
			+ "<string name=\"checkpoints\">0 0 0 -60 60 -60</string></scene>";
	final GL10 gl = FakeGl.create();
	/**
	 * Reused; each call to frames overwrites it with car 0's position.
	 */
	final Vector3f car = new Vector3f();
	MainActivity main;
	PhysCarScene scene;

	@Before
	public void openRace() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("useAR", false);
		intent.putExtra("myCar", 1);
		intent.putExtra("level", 1);
		intent.putExtra("freelative", false);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		scene = main.game.scene;
		// The surface is created before the scene is loaded and sized after it. Two frames then
		// settle the car at its start.
		main.game.onSurfaceCreated(gl, null);
		// stands in for the scene file of map 1, which is not shipped
		scene.loadSceneFromStream(new ByteArrayInputStream(SCENE.getBytes()));
		main.game.onSurfaceChanged(gl, 800, 480);
		frames(2);
	}

	void frames(int n) {
		for (int f = 0; f < n; f++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.game.onDrawFrame(gl);
		}
		scene.getCarPosition(0, car);
	}

	MotionEvent event(int action, float... xy) {
		// Takes the coordinates as x y pairs, one per pointer, with pointer ids 0, 1 and so on in
		// that order.
		int n = xy.length / 2;
		PointerProperties[] ids = new PointerProperties[n];
		PointerCoords[] at = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new PointerProperties();
			ids[i].id = i;
			at[i] = new PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Uses the same down and event time, a pressure and size of 1, and zero for the remaining
		// state and flags.
		return MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void sceneGivesTheRaceItsStartCheckpointsAndFinish() {
		assertEquals(0, car.x, 0);
		assertEquals(1, car.y, 0);
		// The race starts with lapCount 0; reaching (0, -60) and running 40 frames, about 640 ms,
		// raises it to 1.
		assertEquals(0, scene.localPlayer.lapCount);
		// the second x z pair of "checkpoints"
		scene.setCarPosition(0, new Vector3f(0, 1, -60));
		frames(40);
		assertEquals(1, scene.localPlayer.lapCount);
		assertFalse(scene.raceOver);
		// "meta_pos" ends the race once the laps are done
		scene.localPlayer.checkpoint = scene.laps + 1;
		scene.setCarPosition(0, new Vector3f(0, 1, -5));
		frames(40);
		assertTrue(scene.raceOver);
	}

	@Test
	public void carDrivesTowardTheTouchedPointAndTurnsToIt() {
		View gui = main.findViewById(R.id.GUIContainer);
		// the middle of the screen is ahead of the car (-z)
		gui.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 400, 240));
		frames(60);
		// Touching the centre keeps the car straight on x within 1e-3 while it moves more than 3 m
		// toward -z.
		assertEquals(0, car.x, 1e-3f);
		assertTrue(car.z < -3);
		float z = car.z;
		// Moving the finger to x = 700, right of centre, turns the car toward +x while it keeps
		// going forward.
		gui.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 700, 240));
		frames(60);
		assertTrue(car.x > 2);
		assertTrue(car.z < z);
		assertTrue(scene.carInfo.mCurrentSpeed > 0);
		gui.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 700, 240));
		frames(2);
		// Lifting the finger sets the throttle to 0 within two frames.
		assertEquals(0, scene.carInfo.mAccelerationRate, 0);
	}

	@Test
	public void spreadingTwoFingersBringsTheCameraDown() {
		Vector3f camera = new Vector3f();
		scene.camera.getPosition(camera);
		float height = camera.y;
		// Pointer index 1 goes down with the fingers at x = 300 and x = 500, which is 200 px
		// apart. The move spreads them to 220 px apart.
		main.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 240, 500, 240));
		main.onTouchEvent(event(MotionEvent.ACTION_MOVE, 290, 240, 510, 240));
		// the next frame reads the zoom, the one after places the camera
		frames(2);
		scene.camera.getPosition(camera);
		// With that spread the camera ends exactly 2 lower after two frames.
		assertEquals(height - 2, camera.y, 1e-3f);
		// the left finger lifts; the right one moves on from where it is
		main.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 290, 240, 510, 240));
		main.onTouchEvent(event(MotionEvent.ACTION_MOVE, 515, 240));
		// 515 - 510 = 5: the delta is measured from the remaining finger's last x, not from the
		// lifted finger's.
		assertEquals(5, InputState.getInstance().getPointerDelta().x, 0);
	}
}
