/*
 * Renders the game scene on a GL surface each frame, optionally placing the scene camera from an
 * AR tracker's matrices. Each onDrawFrame measures the frame delta, counts fps and shows it
 * through FpsTextUpdater, positions the camera, sets GL state, then steps and draws the scene and
 * clears the frame's input in InputState. With arManager set, the camera either follows the
 * tracked view smoothly at a preference-driven scale, or in free-look mode moves relative to a
 * reference pose recaptured until the scene timestamp reaches five seconds. The static loadTexture
 * methods upload textures with full mipmap chains.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.valnezo.ar.qcar.ARManager;
import com.valnezo.util.Pose;
import com.valnezo.util.QuatMath;
import com.valnezo.physcar.game.PhysCarScene;

import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class PhysCarRenderer implements GLSurfaceView.Renderer, View.OnClickListener {

	/**
	 * Returns the generated texture name, or 0 if any step throws, such as when decoding produced
	 * a null bitmap. Once flipped, the passed bitmap is recycled, so callers must not draw it
	 * afterwards.
	 */
	private static int loadTexture(final GL10 gl, final Bitmap bitmap) {
		Log.w("===RRR===", "Loading texture");
		try {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		// flip vertically to match OpenGL texture coordinates
		final Matrix matrix = new Matrix();
		matrix.postScale(1.0f, -1.0f);
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// This minifying filter needs every mipmap level present, which the loop below uploads;
		// REPEAT makes coordinates outside 0..1 tile.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
						GL10.GL_LINEAR_MIPMAP_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		// upload every mipmap level down to 1x1
		for (int level = 0; ; level++) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
			if (height == 1 && width == 1) {
				bmp.recycle();
				return textures[0];
			}
			// Halving with a floor of 1 per side: 256x64 gives 128x32, 64x16, 32x8, 16x4, 8x2,
			// 4x1, 2x1, then 1x1, whose upload ends the loop.
			width >>= 1;
			height >>= 1;
			if (width <= 0) width = 1;
			if (height <= 0) height = 1;
			// Each level is scaled from the previous one, which is recycled once the next exists.
			final Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
			bmp.recycle();
			bmp = scaled;
		}
		} catch (final Exception e) {
			Log.e("===RRR===", "Loading texture error: ", e);
		}
		return 0;
	}

	/**
	 * Decodes the stream and hands the bitmap on; the stream is not closed here.
	 */
	public final static int loadTexture(final GL10 gl, final InputStream is) {
		return loadTexture(gl, BitmapFactory.decodeStream(is));
	}

	/**
	 * Runs once per frame on the GL thread. Input collected since the previous frame stays in
	 * InputState through scene.update and render and is cleared only after both.
	 */
	public void onDrawFrame(final GL10 gl) {
		final long time = SystemClock.uptimeMillis();
		// The first frame has no frame before it, so its delta is 0.
		if (lastFrameTime == 0) lastFrameTime = time;
		// Milliseconds to seconds: frames at 1000 and 1016 ms give 0.016.
		frameDelta = (time - lastFrameTime) / 1000.0f;
		lastFrameTime = time;

		fpsTimer += frameDelta;
		frameCounter++;
		// fps becomes the number of frames counted when the accumulated delta first reaches one
		// second; any time past the second is dropped, not carried over.
		if (fpsTimer >= 1) {
			fpsTimer = 0;
			fps = frameCounter;
			frameCounter = 0;
		}

		// frameCounter is 0 only right after an fps update, so the text is posted about once a
		// second.
		if(frameCounter == 0)
		activity.runOnUiThread(new FpsTextUpdater(this));

		// firstFrame turns false only after an AR frame, so without arManager every frame clears
		// here.
		if (firstFrame) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}

		if(scene != null) scene.cameraFollow = arManager!=null;
		if(arManager != null) {
			firstFrame = false;
			arManager.renderFrame();
			// The camera takes the tracker's projection every frame, before its view matrix is set
			// below.
			scene.camera.setProjMatrixFromOpenGL(arManager.projectionMatrix);
			if(!freeLook) {
				float scale = 1.0f;
				try {
					// MapScale is inverted: a stored 2.0 gives 0.5. If reading fails, the scale
					// stays 1.
					scale = 1.0f / activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getFloat("MapScale", 1.0f);
				} catch (final Exception e) {

				}
				// Races 7 and 6 shrink the scale further: MapScale 2 on race 7 gives 0.5 * 0.55 =
				// 0.275.
				if(scene!=null&&scene.raceId == 7)
					scale *= 0.55f;
				if(scene!=null&&scene.raceId == 6)
					scale *= 0.9f;
				// Passes frameDelta * 10 (0.16 for a 16 ms frame) together with the scale.
				scene.camera.setViewMatrixFromRotatedOpenGLSmooth(arManager.modelviewMatrix,frameDelta*10.0f,scale);
			} else {
				// Until scene time reaches 5, the camera copies the tracker view and its pose
				// becomes the reference in freeLookState. That makes the relative step below
				// change nothing. Afterwards the reference stays fixed and
				// setVideoBackgroundEnabled(0) is called each frame.
				if(scene.timestamp < 5.0f) {
					scene.camera.setViewMatrix(arManager.modelviewMatrix);
					headPose = new Matrix4f(arManager.modelviewMatrix);
					final Vector3f freeLook_initpos = new Vector3f();
					scene.camera.getPosition(freeLook_initpos);
					final Quat4f freeLook_initrot = new Quat4f();
					scene.camera.getRotation(freeLook_initrot);
					freeLookState = new Pose(freeLook_initrot,freeLook_initpos);
				} else {
					arManager.setVideoBackgroundEnabled(0);
				}
			
			//sensitivity
					final float RotationSensitivity = 0.1f * (1.0f + activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("freelativeRotSensivity", 1));
					// Sensitivities are 0.1 times one plus the stored integer; the default 1 gives
					// 0.2.
					final float PositionSensitivity = 0.1f * (1.0f + activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("freelativePosSensivity", 1));
						
					final Vector3f position1 = new Vector3f();
					// The previous camera pose must be read before setViewMatrix below overwrites
					// it with the tracker view.
					scene.camera.getPosition(position1);
					final Quat4f rotation1 = new Quat4f();
					scene.camera.getRotation(rotation1);
					final Quat4f rotInv = new Quat4f(rotation1);
					rotInv.inverse();
					
					//qcar_matrix -> scene.camera
					scene.camera.setViewMatrix(arManager.modelviewMatrix);

					final Vector3f position2 = new Vector3f();
					scene.camera.getPosition(position2);
					final Quat4f rotation2 = new Quat4f();
					scene.camera.getRotation(rotation2);
					final Quat4f rotInv2 = new Quat4f(rotation2);
					rotInv2.inverse();
					
					// Offset from the reference position, scaled per frame: 10 units at
					// sensitivity 0.2 and 0.016 s gives 0.032, so a steady offset keeps moving the
					// camera every frame.
					final Vector3f posChange = new Vector3f(position2);
					posChange.sub(freeLookState.translation);
					posChange.scale(PositionSensitivity * frameDelta);

					final Quat4f absQuatChange = new Quat4f();
					freeLookState.toQuaternion(absQuatChange);

					// q2 is the inverse current tracker rotation times the reference rotation.
					// Interpolating from identity by a negative factor, -0.0032 for 0.2 at 16 ms,
					// steps a little opposite to that difference.
					rotation2.inverse();
					final Quat4f q2 = new Quat4f(rotation2);
					q2.mul(absQuatChange);
					q2.interpolate(new Quat4f(0, 0, 0, 1),q2,RotationSensitivity * -frameDelta);
					// The small step is applied to the previous camera rotation, so rotation
					// accumulates rather than following the tracker.
					rotation1.mul(q2);
					q2.inverse();
					scene.camera.setRotation(rotation1);

					final Quat4f rotInv_fin = new Quat4f(rotation1);
					// The position step is rotated by the new rotation relative to the reference
					// before being added to the previous position.
					rotInv_fin.mulInverse(absQuatChange);
					final Quat4f q2Inv = new Quat4f(q2);
					q2Inv.inverse();
					
					final Vector3f posChange_abs = new Vector3f();
					QuatMath.rotateVector(rotInv_fin,posChange,posChange_abs);
					position1.add(posChange_abs);

					// This replaces the tracker position set above, so position also accumulates
					// frame by frame.
					scene.camera.setPosition(position1);
			}
		}

		// State for the scene draw: depth test and texturing on, blending off with the standard
		// alpha function prepared, fragments with alpha at or below 0.5 discarded, and texture
		// color multiplied by vertex color.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

			scene.update(frameDelta);

		scene.render(gl);
		// Registering here lets InputState's delta handlers read frameDelta, and clearing after
		// update and render keeps this frame's input available to both.
		InputState.getInstance().renderer = this;
		InputState.getInstance().resetFrameState();
		// Closes the AR frame opened by renderFrame above.
		if(arManager != null) arManager.endRenderFrame();
	}

	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		// The same size goes to GL, the camera, both width and height field pairs, and the
		// tracker.
		gl.glViewport(0, 0, width, height);
		scene.camera.setViewport(width, height);
		viewWidth = width;
		viewHeight = height;
		surfaceWidth = width;
		surfaceHeight = height;
		if(arManager != null) arManager.resizeSurface(width, height);
	}

	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		this.gl = gl;
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		// Clears to transparent black when transparentClear is set, otherwise to opaque mid-gray.
		if(transparentClear) {
		gl.glClearColor(0, 0, 0, 0);
		} else {
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
		}
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		if(arManager != null) arManager.onSurfaceCreated();
	}

	public PhysCarScene scene;
	public float frameDelta;
	public boolean paused;
	public Thread renderThread;
	public int surfaceWidth;
	public int surfaceHeight;

	public int viewWidth;

	public int viewHeight;
	/**
	 * 0 means no frame drawn yet, which gives the first frame a delta of 0.
	 */
	long lastFrameTime;
	private float fpsTimer;
	public int fps;
	public int frameCounter;
	public boolean firstFrame;
	public Activity activity;
	public GL10 gl;
	private boolean transparentClear = false;
	ARManager arManager;
	/**
	 * Free-look reference pose, recaptured each frame until scene time reaches five seconds.
	 */
	Pose freeLookState;
	Matrix4f headPose;
	boolean freeLook;

	/**
	 * With no intent extras, getExtras returns null; the exception is swallowed and freeLook stays
	 * false.
	 */
	public PhysCarRenderer(final MainActivity context) {
		scene = new PhysCarScene(context);
		fpsTimer = 0;
		fps = 0;
		frameCounter = 0;
		firstFrame = true;
		activity = context;
		freeLook = false;
		try {
			freeLook = activity.getIntent().getExtras().getBoolean("freelative");
		} catch(final Exception e) {
			
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Stops renderThread, if one was assigned, when the renderer is finalized.
		if (renderThread != null) {
			renderThread.stop();
		}
		super.finalize();
	}

	public void onClick(final View view) {
	}
	
}
