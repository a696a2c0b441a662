/*
 * Drives the AR navigation path end to end under Robolectric. Preferences select AR navigation and
 * a 2.0 map scale, and the car chooser starts MainActivity. The test then calls the game's
 * renderer methods itself with a fake GL. After 60 frames it checks the scene camera's position
 * and rotation taken from the tracked pose, and the projection matrix. It then checks that pausing
 * stops the tracker's camera while the scene camera keeps its last pose.
 */
package com.valnezo.physcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Gallery;

import com.valnezo.testhost.FakeGl;
import com.valnezo.testhost.ShadowARManager;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ArModeTest {
    /** Settings: navigation "ar", AR scale 200%. The car chooser opens the race; the GL thread's part draws frames. */
    @Test
    public void raceCameraTakesTrackedPose() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("navigationPref", "ar").commit();
        context.getSharedPreferences("Options", 0).edit().putFloat("MapScale", 2.0f).commit();
        MenuChooseCarActivity chooser = Robolectric.buildActivity(MenuChooseCarActivity.class,
                new Intent().putExtra("map", 1)).setup().get();
        Gallery cars = chooser.findViewById(R.id.chooseCarGallery);
        // Clicking the selected car starts the race; its Intent is taken from the shadow and used
        // to build MainActivity.
        cars.performItemClick(cars.getSelectedView(), cars.getSelectedItemPosition(), 0);
        ActivityController<MainActivity> race = Robolectric.buildActivity(MainActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup();
        MainActivity main = race.get();
        ShadowARManager tracker = Shadow.extract(main.arManager);
        assertTrue(tracker.cameraRunning);

        GL10 gl = FakeGl.create();
        // The test thread calls the renderer in the order GLSurfaceView would: created, changed at
        // 800x480, then draw.
        main.game.onSurfaceCreated(gl, null);
        main.game.onSurfaceChanged(gl, 800, 480);
        main.game.onDrawFrame(gl);
        assertEquals(0, main.game.frameDelta, 0); // no frame came before the first
        drawFrames(main, gl);
        // the target 100 away, looked at 45 degrees down, the map shown at 200%: 35.36 up and back
        Vector3f position = cameraPosition(main);
        // The distance of 100 divided by the 2.0 scale gives 50, and 50 x cos 45° = 35.36, so
        // height and depth are equal.
        assertEquals(0, position.x, 0.01f);
        assertEquals(35.36f, position.y, 0.01f);
        assertEquals(35.36f, position.z, 0.01f);
        Quat4f rotation = new Quat4f();
        main.game.scene.camera.getRotation(rotation);
        // -0.3827 and 0.9239 are -sin 22.5° and cos 22.5°, a 45° turn downward about x.
        assertEquals(-0.3827f, rotation.x, 0.001f);
        assertEquals(0.9239f, rotation.w, 0.001f);
        // the tracker's projection turned to OpenGL's: clip w is the distance in front, -z
        assertEquals(-1, main.arManager.projectionMatrix[11], 0);

        // paused, the camera stops: no pose, and the race camera keeps the last one; resumed, it runs again
        race.pause();
        assertFalse(tracker.cameraRunning);
        drawFrames(main, gl);
        assertFalse(main.arManager.hasPose);
        assertEquals(35.36f, cameraPosition(main).y, 0.01f);
        race.resume();
        assertTrue(tracker.cameraRunning);
    }

    private static void drawFrames(MainActivity main, GL10 gl) {
        // 60 frames, with the main looper advanced 16 ms before each, so posted work and frame
        // timing move on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.game.onDrawFrame(gl);
        }
    }

    private static Vector3f cameraPosition(MainActivity main) {
        Vector3f position = new Vector3f();
        main.game.scene.camera.getPosition(position);
        return position;
    }
}
