// Stand-in for libarmanager and the tracker in libQCAR (ARManager's native methods): while the camera runs, the target lies still in front of it.
package com.valnezo.testhost;

import com.valnezo.ar.qcar.ARManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Matrices are column-major and in the tracker's camera axes (x right, y down, z ahead); the
 * target's z axis stands out of it, as ARManager.renderFrame expects before it turns them.
 */
@Implements(ARManager.class)
public class ShadowARManager {
	/** The camera's distance from the target and its tilt down towards it. */
	static final float DISTANCE = 100, TILT = (float) Math.toRadians(45);
	static final float FOV = 60, NEAR = 1, FAR = 1000;

	public boolean cameraRunning;
	public boolean videoBackground = true;
	public boolean portrait;
	int width, height;

	/**
	 * The empty body replaces ARManager's static initializer under Robolectric, so none of that
	 * class's static setup runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The renderer draws with GL10, so OpenGL ES 1. */
	@Implementation
	protected int getOpenGlEsVersionNative() {
		return 1;
	}

	@Implementation
	protected void initApplicationNative(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Implementation
	protected void onQCARInitializedNative() {
	}

	@Implementation
	protected void updateRendering(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Implementation
	protected void startCamera() {
		cameraRunning = true;
	}

	@Implementation
	protected void stopCamera() {
		cameraRunning = false;
	}

	@Implementation
	protected boolean setFocusMode(int mode) {
		return cameraRunning;
	}

	@Implementation
	protected boolean autofocus() {
		return cameraRunning;
	}

	@Implementation
	protected void initRendering() {
	}

	/** 1 when the target is found, that is while the camera runs. */
	@Implementation
	protected int startRenderFrame() {
		return cameraRunning ? 1 : 0;
	}

	@Implementation
	protected void endRenderFrame() {
	}

	/** Target to camera: its x along the camera's, the camera DISTANCE away looking TILT down at it. */
	@Implementation
	protected float[] getModelviewMatrix() {
		if (!cameraRunning)
			return null;
		float s = (float) Math.sin(TILT), c = (float) Math.cos(TILT);
		return new float[] { 1, 0, 0, 0, 0, -s, c, 0, 0, -c, -s, 0, 0, 0, DISTANCE, 1 };
	}

	/** FOV degrees across the kept width; clip w is the distance ahead and y is turned down. */
	@Implementation
	protected float[] getProjectionMatrix() {
		float f = (float) (1 / Math.tan(Math.toRadians(FOV) / 2));
		float[] m = new float[16];
		m[0] = f;
		m[5] = -f * width / height;
		m[10] = (FAR + NEAR) / (FAR - NEAR);
		m[11] = 1;
		m[14] = -2 * FAR * NEAR / (FAR - NEAR);
		return m;
	}

	@Implementation
	protected void setVideoBackgroundEnabled(int mode) {
		videoBackground = mode != 0;
	}

	@Implementation
	protected void setActivityPortraitMode(boolean isPortrait) {
		portrait = isPortrait;
	}
}
