/*
 * Holds the input gathered between rendered frames in one shared instance. Key events set flags in
 * a 256-slot array. Touch moves add into delta vectors until resetFrameState clears them, which
 * the renderer does after each drawn frame. Single-finger moves feed pointerDelta, two-finger
 * moves feed moveDelta and rotateDelta, and the getters combine those two. Each delta also updates
 * the camera once both camera and renderer are set.
 */
package com.valnezo.physcar;

import android.view.KeyEvent;

import com.valnezo.phys.Camera;

import javax.vecmath.Vector2f;

public final class InputState {
	public Camera camera;
	
    private static InputState instance = null;
	
    private boolean[] keyDown = new boolean[256];
    private boolean[] keyPrevious = new boolean[256];
	private Vector2f pointerDelta = new Vector2f();
	private Vector2f moveDelta = new Vector2f();
	private Vector2f rotateDelta = new Vector2f();
    private Vector2f touchPosition = new Vector2f(0,0);
	private boolean touchDown=false;
	private boolean touchUp=false;
	PhysCarRenderer renderer;

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards.
     */
    public static InputState getInstance() {
        if(instance == null) instance = new InputState();
        return instance;
    }
    
    public final void addTouchDelta(final float deltaX, final float deltaY) {
        pointerDelta.x += deltaX;
        pointerDelta.y += deltaY;
        // The renderer assigns itself here during its first drawn frame, so earlier touches update
        // no camera.
        if(camera != null && renderer != null) 	camera.update(renderer.frameDelta);
        
    }
    
    public final void addPinchDelta(final float deltax0,final float deltay0,final float deltax1,final float deltay1) {

        moveDelta.x += deltax0; moveDelta.y += deltay0;
        rotateDelta.x += deltax1; rotateDelta.y += deltay1;
		if(camera != null && renderer != null) camera.update(renderer.frameDelta);
        
    }
	
	public final void pressKey(final int keyCode) {
        // Codes above 255 are dropped; the view passes char-cast codes, which are never negative.
        if( keyCode <= 255 ) keyDown[ keyCode ] = true;
	}

	public final void releaseKey(final int keyCode) {
        if( keyCode <= 255 ) keyDown[ keyCode ] = false;
	}

	public final boolean isActionKeyDown(){
        return keyDown[ KeyEvent.KEYCODE_W ];
    }

    public final Vector2f getPointerDelta() {
        return pointerDelta;
    }
	
    /**
     * Average of the two pinch deltas: move (4,2) and rotate (2,0) give (3,1).
     */
    public final Vector2f getCombinedMotion() {
        Vector2f rv = new Vector2f(moveDelta);
		rv.add(rotateDelta);
        rv.scale(0.5f);
		return rv;
    }

	/**
	 * The left finger's x delta minus the right one's: left moving -2 and right moving +3 gives
	 * -5, so spreading apart yields negative values.
	 */
	public final float getZoomDelta() {
		return moveDelta.x - rotateDelta.x;
	}

	public final void copyMotionInto(final Vector2f to) {
		to.set( moveDelta );
		to.sub( rotateDelta );
	}

	
	public final void resetFrameState() {
		// Key flags are copied into keyPrevious before this frame's deltas and touch flags are
		// cleared.
		for(int i=0;i<255;i++) {
			keyPrevious[i] = keyDown[i];
		}
		touchUp = false;
		touchDown = false;
		pointerDelta.x = pointerDelta.y = 0.0f;
		moveDelta.x = moveDelta.y = 0.0f;
		rotateDelta.x = rotateDelta.y = 0.0f;
	}

	public final void beginTouch(final float x, final float y) {
		touchPosition = new Vector2f(x,y);
		touchDown = true;
	}

	public final void endTouch(final float x, final float y) {
		touchPosition = new Vector2f(x,y);
		touchUp = true;
	}
}
