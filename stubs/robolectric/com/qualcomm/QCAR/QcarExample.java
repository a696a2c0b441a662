// Example: does the AR engine's part towards its Java layer (camera, video background, files, HTTP) and prints what each class returned.
package com.qualcomm.QCAR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.valnezo.testhost.FakeGl;
import com.valnezo.testhost.ShadowCameraPreview;

import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class QcarExample {
    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        GLSurfaceView glView = new GLSurfaceView(activity);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        root.addView(glView);
        activity.setContentView(root);

        System.out.println("== CameraPreview");
        CameraPreview preview = new CameraPreview(activity);
        print("init()", preview.init());
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "infinity");
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        preview.setParameters(320, 240, 30, 17 /* NV21 */, true, 0, 0, 800, 480);
        print("setParameters(320, 240, 30, NV21, rotate, focus on, flash on) then getSupportedPreviewSizes()",
                Arrays.toString(preview.getSupportedPreviewSizes()));
        print("start()", preview.start());
        byte[] filled = shadowOf(camera).getAddedCallbackBuffers().get(0);
        Arrays.fill(filled, (byte) 7);
        shadowOf(camera).invokePreviewCallback(filled);
        ShadowCameraPreview engine = Shadow.extract(preview);
        print("camera fills a " + filled.length + "-byte buffer; the engine's getImageBuffer() in newFrameAvailable took",
                engine.frame == filled ? "that buffer, first byte " + engine.frame[0] : engine.frame);
        print("getImageBuffer() again, no new frame", preview.getImageBuffer());
        print("startAutoFocus()", preview.startAutoFocus());
        print("setFocusMode(infinity), then the camera's focus", preview.setFocusMode(2) + ", " + camera.getParameters().getFocusMode());
        print("setFocusMode(macro), not supported", preview.setFocusMode(3));
        print("setFlashTorchMode(true), then the camera's flash", preview.setFlashTorchMode(true) + ", " + camera.getParameters().getFlashMode());

        System.out.println("== BackgroundSurfaceManager");
        BackgroundSurfaceManager background = new BackgroundSurfaceManager(activity, preview);
        print("init(CAMERASURFACE, 320, 240)", background.init(BackgroundSurfaceManager.PREVIEW_CAMERASURFACE, 320, 240));
        background.setSurfaceParameters(800, 480, 640, 480, 10, 0);
        background.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        printChildren(root);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) background.cameraSurface.getLayoutParams();
        print("camera surface placed (screen 800x480, surface 640x480, offset 10,0)",
                place.width + "x" + place.height + " at " + place.leftMargin + "," + place.topMargin);
        SurfaceHolder holder = background.cameraSurface.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(background.cameraSurface)).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        print("surface created: camera previews into the camera surface", shadowOf(camera).getPreviewDisplay() == holder);
        print("init(BITMAP, 320, 240)", background.init(BackgroundSurfaceManager.PREVIEW_BITMAP, 320, 240));
        background.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        printChildren(root);
        print("bitmap surface's bitmap", background.bitmapSurface.bitmap.getWidth() + "x" + background.bitmapSurface.bitmap.getHeight()
                + ", drawn at " + background.surfacePosX + "," + background.surfacePosY);
        background.onPause();
        printChildren(root);
        print("stop()", preview.stop());
        print("deinit()", preview.deinit());

        System.out.println("== FileTools");
        FileTools files = new FileTools(activity);
        print("writeFile(\"target data\", qcar.dat)", files.writeFile("target data".getBytes(), "qcar.dat"));
        print("getFileSize(qcar.dat)", files.getFileSize("qcar.dat"));
        byte[] read = new byte[11];
        print("readFile(11 bytes, qcar.dat)", files.readFile(read, "qcar.dat") + ", \"" + new String(read) + "\"");
        print("writeTimeStamp(qcar.stamp, 30 days)", files.writeTimeStamp("qcar.stamp", 30));
        print("checkTimeStamp(qcar.stamp)", files.checkTimeStamp("qcar.stamp"));
        print("writeTimeStamp(qcar.stamp, -1 day)", files.writeTimeStamp("qcar.stamp", -1));
        print("checkTimeStamp(qcar.stamp)", files.checkTimeStamp("qcar.stamp"));
        print("deleteFile(qcar.dat)", files.deleteFile("qcar.dat"));
        print("getFileSize(qcar.dat)", files.getFileSize("qcar.dat"));
        print("checkConnectivity()", files.checkConnectivity());

        System.out.println("== QcarHttpClient");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("got " + exchange.getRequestHeaders().getFirst("Content-Type") + ": "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        QcarHttpPost post = new QcarHttpPost();
        post.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        post.contentType = "text/plain";
        post.content = "target query".getBytes();
        QcarHttpParams params = new QcarHttpParams();
        params.requestTimeout_ms = 10000;
        QcarHttpResponse response = new QcarHttpClient().execute(post, params);
        print("execute(post to " + post.url + ")", response.statusCode + " \"" + new String(response.content) + "\"");
        print("execute(null, params)", new QcarHttpClient().execute(null, params));
        server.stop(0);
    }

    static void printChildren(ViewGroup parent) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            names.append(i == 0 ? "" : ", ").append(child.getClass().getSimpleName());
            if (child instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++)
                    names.append(" > ").append(((ViewGroup) child).getChildAt(j).getClass().getSimpleName());
        }
        System.out.println("   GL view's parent holds: " + names);
    }
}
