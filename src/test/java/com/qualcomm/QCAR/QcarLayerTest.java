/*
 * Robolectric tests for the camera layer. They cover CameraPreview's buffer cycle and its focus
 * and flash choices, and BackgroundSurfaceManager's placement of the preview beside a
 * GLSurfaceView. They also cover FileTools' file, timestamp and connectivity results, and
 * QcarHttpClient posting to a local HttpServer. Each test builds its objects on one set-up
 * activity. The camera tests go through open, which calls init, setParameters and start in that
 * order, and through frame, which makes the shadow camera fill a buffer it was handed.
 */
package com.qualcomm.QCAR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.valnezo.testhost.ShadowCameraPreview;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QcarLayerTest {
    /**
     * Built through its whole setup for each test, since JUnit makes a new instance for every test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Opens the camera as the engine does: 4x2 RGB565 frames, 16 bytes each. */
    private Camera open(CameraPreview preview, int focus, int flash) {
        // init comes first because the camera is read from the private field camera straight after
        // it.
        preview.init();
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        // The supported modes are set on the shadow before setParameters, which picks the focus
        // and flash modes from them.
        shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "fixed", "infinity");
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        // A frame of 4 by 2 pixels at 2 bytes per RGB565 pixel gives 4*2*2 = 16 bytes per buffer.
        preview.setParameters(4, 2, 30, 4, true, focus, flash, 800, 480);
        preview.start();
        return camera;
    }

    /** The camera fills the n-th buffer it was handed. */
    private static byte[] frame(Camera camera, int n) {
        // Index n counts every buffer ever added, so a freed buffer that is handed back shows up
        // again at a later index.
        byte[] buffer = shadowOf(camera).getAddedCallbackBuffers().get(n);
        shadowOf(camera).invokePreviewCallback(buffer);
        return buffer;
    }

    @Test
    public void cameraBuffersGoReadyLockedFreedAndBack() {
        CameraPreview preview = new CameraPreview(activity);
        ShadowCameraPreview engine = Shadow.extract(preview);
        Camera camera = open(preview, 0, 0);
        // Start hands the camera two buffers.
        assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());
        assertEquals(4, camera.getParameters().getPreviewFormat()); // RGB565, as the buffers are sized
        byte[] first = frame(camera, 0);
        assertEquals(16, first.length);
        assertSame(first, engine.frame);
        assertNull(preview.getImageBuffer()); // each frame is taken once
        assertSame(frame(camera, 1), engine.frame);
        frame(camera, 2);
        // taking the third frame freed the first one, which goes back to the camera
        assertSame(first, shadowOf(camera).getAddedCallbackBuffers().get(4));

        // a camera opened again gets its frames to the engine, not buffers of the last one
        preview.stop();
        // Buffer indices restart at 0 below because open returns the new camera, whose shadow
        // keeps its own list.
        preview.deinit();
        camera = open(preview, 0, 0);
        assertSame(frame(camera, 0), engine.frame);
        assertSame(frame(camera, 1), engine.frame);
    }

    @Test
    public void focusAndFlashChoices() {
        CameraPreview preview = new CameraPreview(activity);
        Camera camera = open(preview, 0, 0);
        // Focus choice 0 and flash choice 0 give auto and off from the lists set in open.
        assertEquals("auto", camera.getParameters().getFocusMode());
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(preview.startAutoFocus());
        assertFalse(preview.startAutoFocus()); // one at a time
        assertTrue(preview.stopAutoFocus());
        assertTrue(preview.startAutoFocus()); // a cancelled focus gets no callback
        // The callback for the second start finishes it before the mode changes.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Mode 1 selects fixed, one of the three supported focus modes.
        assertTrue(preview.setFocusMode(1));
        assertEquals("fixed", camera.getParameters().getFocusMode());
        assertFalse(preview.startAutoFocus()); // only in auto focus
        assertFalse(preview.setFocusMode(3)); // macro isn't supported
        // Torch and off are both in the supported list, so both switches succeed and show in the
        // parameters.
        assertTrue(preview.setFlashTorchMode(true));
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertTrue(preview.setFlashTorchMode(false));
        assertEquals("off", camera.getParameters().getFlashMode());

        camera = open(new CameraPreview(activity), 1, 1); // focus off, flash off
        // With focus choice 1 the camera is left in infinity, the third supported mode.
        assertEquals("infinity", camera.getParameters().getFocusMode());
        preview = new CameraPreview(activity);
        // Choice 2 for both leaves no mode to switch to, so every later request returns false.
        open(preview, 2, 2); // none: no choices
        assertFalse(preview.startAutoFocus());
        assertFalse(preview.setFocusMode(0));
        assertFalse(preview.setFlashTorchMode(true));
    }

    @Test
    public void videoBackgroundIsPlacedRightAfterTheGlView() {
        // root holds a plain view and inner, and inner holds the GL view and then the HUD, so the
        // background must land at index 1 of inner, between them.
        FrameLayout root = new FrameLayout(activity), inner = new FrameLayout(activity);
        GLSurfaceView glView = new GLSurfaceView(activity);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        View hud = new View(activity);
        root.addView(new View(activity));
        root.addView(inner);
        inner.addView(glView);
        inner.addView(hud);
        activity.setContentView(root);
        BackgroundSurfaceManager background = new BackgroundSurfaceManager(activity, new CameraPreview(activity));
        background.requestRender(); // before any render mode: the timer is shut down

        assertTrue(background.init(BackgroundSurfaceManager.PREVIEW_CAMERASURFACE, 320, 240));
        // Worked example: an 800x480 screen and a 640x400 surface give centred margins of
        // (800-640)/2 = 80 and (480-400)/2 = 40, and the offsets 10 and -20 move these to 90 and
        // 20.
        background.setSurfaceParameters(800, 480, 640, 400, 10, -20);
        background.onResume();
        // Runs what onResume queued on the main looper before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The manager switches the GL view to render only when asked.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, glView.getRenderMode());
        assertSame(background.cameraControlLayout, inner.getChildAt(1));
        assertSame(hud, inner.getChildAt(2));
        // centred on the screen, then moved by the offset
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) background.cameraSurface.getLayoutParams();
        assertArrayEquals(new int[] { 640, 400, 90, 20 }, new int[] { place.width, place.height, place.leftMargin, place.topMargin });

        // Init again in bitmap mode at 320x240; the bitmap is then sized to that preview.
        assertTrue(background.init(BackgroundSurfaceManager.PREVIEW_BITMAP, 320, 240));
        background.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(background.bitmapSurface, inner.getChildAt(1));
        assertEquals(3, inner.getChildCount()); // the camera surface's layout is gone
        assertEquals(320, background.bitmapSurface.bitmap.getWidth());
        // onPause removes the background view, so the HUD moves back to index 1.
        background.onPause();
        assertSame(hud, inner.getChildAt(1));
        // 9 matches neither mode constant, so init returns false.
        assertFalse(background.init(9, 320, 240));
    }

    @Test
    public void fileAndTimestampResults() throws Exception {
        FileTools files = new FileTools(activity);
        // Writing zero bytes reports failure, and a file that was never written reports size 0.
        assertFalse(files.writeFile(new byte[0], "data"));
        assertEquals(0, files.getFileSize("data"));
        assertTrue(files.writeFile("abc".getBytes(), "data"));
        assertEquals(3, files.getFileSize("data"));
        byte[] read = new byte[3];
        // readFile fills the given array, which is sized here to the file's 3 bytes.
        assertTrue(files.readFile(read, "data"));
        assertEquals("abc", new String(read));
        assertTrue(files.deleteFile("data"));
        // Deleting a missing file returns false, while reading one throws FileNotFoundException.
        assertFalse(files.deleteFile("data"));
        try {
            files.readFile(read, "data");
            throw new AssertionError("read a missing file");
        } catch (FileNotFoundException expected) {
        }

        // A missing stamp fails the check. One written with 30 passes and is 8 bytes long. One
        // written with -1 fails.
        assertFalse(files.checkTimeStamp("stamp"));
        assertTrue(files.writeTimeStamp("stamp", 30));
        assertTrue(files.checkTimeStamp("stamp"));
        assertEquals(8, files.getFileSize("stamp"));
        files.writeTimeStamp("stamp", -1);
        assertFalse(files.checkTimeStamp("stamp"));

        // a tablet on wifi, with no mobile network
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // With wifi connected and no mobile network info, checkConnectivity answers 2.
        assertEquals(2, files.checkConnectivity());
    }

    @Test
    public void httpAnswersNullOnErrorOrTimeoutElseStatusAndBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 201 with the request's Content-Type, a space and the body, so one reply checks
        // both the header and the body the client sent.
        server.createContext("/echo", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Waits 500 ms before answering, longer than the 100 ms timeout set later.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // Server threads are named server, so the scan for pool threads below only sees threads
        // the client started.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> new Thread(task, "server")));
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        QcarHttpPost post = new QcarHttpPost();
        post.url = url + "/echo";
        post.contentType = "text/plain";
        post.content = "hello".getBytes();
        QcarHttpParams params = new QcarHttpParams();
        params.requestTimeout_ms = 10000;
        QcarHttpClient client = new QcarHttpClient();

        // Threads alive before the request, so the scan below only checks new ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        QcarHttpResponse response = client.execute(post, params);
        assertEquals(201, response.statusCode);
        assertEquals("text/plain hello", new String(response.content));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Names starting with pool come from the default thread factory of
            // java.util.concurrent executors.
            if (!before.contains(thread) && thread.getName().startsWith("pool")) {
                thread.join(2000);
                assertFalse(thread.isAlive()); // the request's thread ends with it
            }
        }
        // A null request or null params gives null instead of throwing.
        assertNull(client.execute(null, params));
        assertNull(client.execute(post, null));
        post.url = url + "/slow";
        params.requestTimeout_ms = 100;
        // The 100 ms timeout runs out before the slow reply, so execute returns null.
        assertNull(client.execute(post, params));
        server.stop(0);
    }
}
