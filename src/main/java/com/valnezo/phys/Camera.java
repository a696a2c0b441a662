package com.valnezo.phys;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valnezo.util.QuatMath;
import com.valnezo.physcar.InputState;

import javax.vecmath.Tuple3f;
import javax.vecmath.d;
import javax.vecmath.i;
import javax.vecmath.j;

/**
 * Key listener for the view camera. Rotation and position are kept on the native side and only
 * read or written through the native getters and setters.
 */
public class Camera implements View.OnKeyListener {
	public int viewportWidth;
	public int viewportHeight;
	
	private float aspectRatio;
	
	
	private i pivot = new i();
	
	private i moveVector = new i();
	private i positionVector = new i();
	private i zoomVector = new i();
	
	/**
	 * Read from the "Options" preferences, each defaulting to true. Each flag flips the sign of
	 * one input axis.
	 */
	boolean moveWorld, rotateWorld, scaleWorld;
	
	
	public int steeringMode;
	public int lastMode;
	
	public boolean enabled;
	
	/**
	 * Passes a smooth factor of 1.0 to the native call.
	 */
	public final int setViewMatrix(float[] viewMatrix) {
		return setViewMatrixFromRotatedOpenGL(viewMatrix, 1.0f);
	}
	public Camera(Scene scene) {
		moveWorld = scene.activity.getSharedPreferences("Options",0).getBoolean("CameraMoveWorld", true);
		rotateWorld = scene.activity.getSharedPreferences("Options",0).getBoolean("CameraRotateWorld", true);
		scaleWorld = scene.activity.getSharedPreferences("Options",0).getBoolean("CameraScaleWorld", true);
		
		steeringMode = 0;
		lastMode = 0;
		
		enabled = true;
	}

	/**
	 * Does nothing while disabled. Each accumulator below starts from a copy, adds this frame's
	 * delta and applies the factor -dt*10 (-0.16 at dt = 0.016). The result is stored only when
	 * its a() stays below 10.1; otherwise the previous value is kept.
	 */
	public final void update(float dt) {
		if (!enabled) return;
		j mv = new j(0,0,0);
		
		InputState.getInstance().camera = this;
		i tmovevector = new i(moveVector);
		tmovevector.c(InputState.getInstance().getMoveDelta());
		tmovevector.a(-dt*10);
		if (tmovevector.a()<10.1f) moveVector.b(tmovevector);
		
		
		tmovevector = new i(zoomVector);
		// getZoomDelta writes into pivot, which is reused here as scratch.
		InputState.getInstance().getZoomDelta(pivot);
		tmovevector.c(pivot);
		tmovevector.a(-dt*10);
		if (tmovevector.a()<10.1f) zoomVector.b(tmovevector);
		
		tmovevector = new i(positionVector);
		tmovevector.c(InputState.getInstance().getRotateDelta());
		tmovevector.a(-dt*10);
		if (tmovevector.a()<10.1f) positionVector.b(tmovevector);
		
		
		
		// Scaled by 0.1, so moveVector.a = 5 gives x = -0.5 with moveWorld and 0.5 without it.
		float x = (-moveVector.a*0.1f)*(moveWorld?1:-1);
		float y = (moveVector.b*0.1f)*(moveWorld?1:-1);
		
		float z = (zoomVector.a*0.1f)*(scaleWorld?1:-1);
		mv.b((Tuple3f) new j(x,y,z));
		
		getRotationNative(new d());
		d mr = new d();
		d iMr = new d();
		
		getRotationNative(iMr);
		iMr.a();
		
		j ym1 = new j(0,-1,0);
		j ym2 = new j(0,-1,0);
		QuatMath.rotateVector(iMr, ym1, ym2);
		
		
		float rotationSpeed = 0.005f;
		
		// Angle is positionVector.a * 0.005, so 100 gives 0.5, or -0.5 when rotateWorld is set.
		// The polarity is opposite to the move flags.
		QuatMath.fromAxisAngle(mr, ym2, (positionVector.a*rotationSpeed)*(rotateWorld?-1:1));
		
		
		float rotationSpeed2 = 0.005f;
		d mrtmp = new d();
		// Second rotation about (-1,0,0) from positionVector.b, folded into mr.
		QuatMath.fromAxisAngle(mrtmp, new j(-1,0,0), (positionVector.b*rotationSpeed2)*(rotateWorld?-1:1));
		mr.a(mrtmp);
		
		d current = new d();
		getRotationNative(current);
		current.a(mr);
		if (InputState.getInstance().isMoveForward()) { 
			mv.b((Tuple3f) new j(0,0,-1));
			Log.d("Hmmmmmmmmm,", ",,,");
		}
		move(mv, mr);
	}
	
	
	
	
	/**
	 * A height of 0 gives an infinite or NaN aspect ratio in float division, not an exception.
	 * 800x480 gives 1.667.
	 */
	public final void setViewport(int width, int height) {
		aspectRatio = (float)width / (float)height;
		setProjMatrixFromViewportSize(width, height, 60.0f);
		viewportWidth = width;
		viewportHeight = height;
	}
	
	
	public final void getRotation(d rotationQuaternion) {
		getRotationNative(rotationQuaternion);
	}
	private native void getRotationNative(d rotationQuaternion);
	
	public final void getPosition(j position) {
		getPositionNative(position);
	}
	private native void getPositionNative(j position);
	
	public final void setRotation(d rotationQuaternion) {
		setRotationNative(rotationQuaternion);
	}
	private native void setRotationNative(d rotationQuaternion);
	
	public final void setPosition(j position) {
		setPositionNative(position);
	}
	private native void setPositionNative(j position);
	
	
	public native int setProjMatrixFromViewportSize(int width, int height, float horizontalFovDegrees);
	public native int setProjMatrixFromOpenGL(float[] openGLMatrix);
	public native int setViewMatrixFromRotatedOpenGL(float[] openGLMatrix, float smoothFactor);
	public native int move(j deltaPosition, d rotationalMovement);
	public native void setViewMatrixFromRotatedOpenGLSmooth(float[] openGLMatrix, float smoothFactor, float maxSmoothTime);
	
	
	public native void getCameraRay(float screenX, float screenY, float viewportWidth, float viewportHeight, float nearPlaneDistance, float farPlaneDistance, j positionNearPlane);

	
	/**
	 * Acts only on ACTION_DOWN. It always returns false, so the key is never consumed.
	 */
	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) { 
		if (arg2.getAction()==KeyEvent.ACTION_DOWN) {
			if (arg1==KeyEvent.KEYCODE_W) {
				move(new j(0,0,-2), new d(0));	
			} 
			if (arg1==KeyEvent.KEYCODE_S) {
				move(new j(0,0,2), new d(0));	
			} 
			if (arg1==KeyEvent.KEYCODE_A) {
				move(new j(2,0,-2), new d(0));	
			}
			if (arg1==KeyEvent.KEYCODE_D) {
				move(new j(-2,0,0), new d(0));	
			}
		}
		
		return false;
	}
}
