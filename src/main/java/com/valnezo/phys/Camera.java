/*
 * Turns player input into native camera motion. Each update eases three 2D accumulators toward
 * values read from the InputState singleton, converts them into a translation and a relative
 * rotation, and passes both to the native move. The camera's position, rotation, projection and
 * view matrices are all reached through the native methods; the Java fields hold only easing
 * state, viewport size and option flags. The constructor reads scene.activity, so the Scene must
 * set that field before it builds the Camera. The same object also serves as a key listener that
 * steps the camera with W, S, A and D.
 */
package com.valnezo.phys;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valnezo.util.QuatMath;
import com.valnezo.physcar.InputState;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public class Camera implements View.OnKeyListener {
	public int viewportWidth;
	public int viewportHeight;
	
	private float aspectRatio;
	
	
	private Vector2f pivot = new Vector2f();
	
	private Vector2f moveVector = new Vector2f();
	private Vector2f positionVector = new Vector2f();
	private Vector2f zoomVector = new Vector2f();
	
	/**
	 * Direction flags read from the "Options" preferences; each defaults to true and flips the
	 * sign of its part of the motion.
	 */
	boolean moveWorld, rotateWorld, scaleWorld;
	
	
	public int steeringMode;
	public int lastMode;
	
	public boolean enabled;
	
	/**
	 * Uses a smooth factor of 1.0, so callers cannot set one here.
	 */
	public final int setViewMatrix(float[] viewMatrix) {
		return setViewMatrixFromRotatedOpenGL(viewMatrix, 1.0f);
	}
	public Camera(Scene scene) {
		// Each flag is read from the same private preferences file, and a missing key yields true.
		moveWorld = scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("CameraMoveWorld", true);
		rotateWorld = scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("CameraRotateWorld", true);
		scaleWorld = scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("CameraScaleWorld", true);
		
		steeringMode = 0;
		lastMode = 0;
		
		enabled = true;
	}

	/**
	 * Does nothing while disabled. Each accumulator below starts from a copy, adds this frame's
	 * delta and applies the factor -dt*10 (-0.16 at dt = 0.016). The result is stored only when
	 * its length stays below 10.1; otherwise the previous value is kept.
	 */
	public final void update(float dt) {
		if (!enabled) return;
		Vector3f mv = new Vector3f(0,0,0);
		
		// The camera registers itself with the input singleton on every update, not just once.
		InputState.getInstance().camera = this;
		// Example at dt = 0.016 with moveVector (0,0) and combined motion (5,0): (0,0) minus (5,0)
		// gives (-5,0), which scales by -0.16 to (0.8,0). The length 0.8 is below 10.1, so
		// moveVector becomes (0.8,0) and keeps closing on the input over later frames.
		Vector2f tmovevector = new Vector2f(moveVector);
		tmovevector.sub(InputState.getInstance().getCombinedMotion());
		tmovevector.scale(-dt*10);
		if (tmovevector.length()<10.1f) moveVector.add(tmovevector);
		
		
		tmovevector = new Vector2f(zoomVector);
		// copyMotionInto writes into pivot, which is reused here as scratch.
		InputState.getInstance().copyMotionInto(pivot);
		tmovevector.sub(pivot);
		tmovevector.scale(-dt*10);
		if (tmovevector.length()<10.1f) zoomVector.add(tmovevector);
		
		tmovevector = new Vector2f(positionVector);
		tmovevector.sub(InputState.getInstance().getPointerDelta());
		tmovevector.scale(-dt*10);
		if (tmovevector.length()<10.1f) positionVector.add(tmovevector);
		
		
		
		// Scaled by 0.1, so moveVector.x = 5 gives x = -0.5 with moveWorld and 0.5 without it.
		float x = (-moveVector.x*0.1f)*(moveWorld?1:-1);
		float y = (moveVector.y*0.1f)*(moveWorld?1:-1);
		
		// Zoom uses only the x part of zoomVector and becomes the z part of the translation.
		float z = (zoomVector.x*0.1f)*(scaleWorld?1:-1);
		mv.add(new Vector3f(x,y,z));
		
		getRotationNative(new Quat4f());
		Quat4f mr = new Quat4f();
		Quat4f iMr = new Quat4f();
		
		getRotationNative(iMr);
		iMr.inverse();
		
		// ym2 is filled by QuatMath.rotateVector from the inverse of the current rotation and
		// (0,-1,0), and it becomes the axis of the first turn.
		Vector3f ym1 = new Vector3f(0,-1,0);
		Vector3f ym2 = new Vector3f(0,-1,0);
		QuatMath.rotateVector(iMr, ym1, ym2);
		
		
		float rotationSpeed = 0.005f;
		
		// Angle is positionVector.x * 0.005, so 100 gives 0.5, or -0.5 when rotateWorld is set.
		// The polarity is opposite to the move flags.
		QuatMath.fromAxisAngle(mr, ym2, (positionVector.x*rotationSpeed)*(rotateWorld?-1:1));
		
		
		Quat4f mrtmp = new Quat4f();
		// Second rotation about (-1,0,0) from positionVector.y, folded into mr.
		QuatMath.fromAxisAngle(mrtmp, new Vector3f(-1,0,0), (positionVector.y*rotationSpeed)*(rotateWorld?-1:1));
		mr.mul(mrtmp);
		
		Quat4f current = new Quat4f();
		getRotationNative(current);
		current.mul(mr);
		// While the action key is held, one extra unit of -z is added every update, on top of the
		// eased motion.
		if (InputState.getInstance().isActionKeyDown()) { 
			mv.add(new Vector3f(0,0,-1));
			Log.d("Hmmmmmmmmm,", ",,,");
		}
		// mv is the frame's translation and mr the rotation relative to the current one; the
		// native side applies both.
		move(mv, mr);
	}
	
	
	
	
	/**
	 * Float division does not throw, so a zero height gives an infinite or NaN aspect ratio.
	 */
	public final void setViewport(int width, int height) {
		aspectRatio = (float)width / (float)height;
		setProjMatrixFromViewportSize(width, height, 60.0f);
		viewportWidth = width;
		viewportHeight = height;
	}
	
	
	public final void getRotation(Quat4f rotationQuaternion) {
		getRotationNative(rotationQuaternion);
	}
	private native void getRotationNative(Quat4f rotationQuaternion);
	
	public final void getPosition(Vector3f position) {
		getPositionNative(position);
	}
	private native void getPositionNative(Vector3f position);
	
	public final void setRotation(Quat4f rotationQuaternion) {
		setRotationNative(rotationQuaternion);
	}
	private native void setRotationNative(Quat4f rotationQuaternion);
	
	public final void setPosition(Vector3f position) {
		setPositionNative(position);
	}
	private native void setPositionNative(Vector3f position);
	
	
	public native int setProjMatrixFromViewportSize(int width, int height, float horizontalFovDegrees);
	public native int setProjMatrixFromOpenGL(float[] openGLMatrix);
	public native int setViewMatrixFromRotatedOpenGL(float[] openGLMatrix, float smoothFactor);
	public native int move(Vector3f deltaPosition, Quat4f rotationalMovement);
	public native void setViewMatrixFromRotatedOpenGLSmooth(float[] openGLMatrix, float smoothFactor, float maxSmoothTime);
	
	
	public native void getCameraRay(float screenX, float screenY, float viewportWidth, float viewportHeight, float nearPlaneDistance, float farPlaneDistance, Vector3f positionNearPlane);

	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { 
		// Only key-down events move the camera; each press moves it 2 units along z or x, with the
		// identity quaternion so there is no rotation.
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
			if (keyCode==KeyEvent.KEYCODE_W) {
				move(new Vector3f(0,0,-2), new Quat4f(0, 0, 0, 1));	
			} 
			if (keyCode==KeyEvent.KEYCODE_S) {
				move(new Vector3f(0,0,2), new Quat4f(0, 0, 0, 1));	
			} 
			if (keyCode==KeyEvent.KEYCODE_A) {
				move(new Vector3f(2,0,0), new Quat4f(0, 0, 0, 1));	
			}
			if (keyCode==KeyEvent.KEYCODE_D) {
				move(new Vector3f(-2,0,0), new Quat4f(0, 0, 0, 1));	
			}
		}
		
		// Returning false leaves the event unconsumed, so other handlers still receive it.
		return false;
	}
}
