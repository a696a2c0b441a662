package com.valnezo.physcar;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class InputSurfaceView extends GLSurfaceView {
    
    float pointerLastX,pointerLastY,pointer0LastX,pointer0LastY,pointer1LastX,pointer1LastY; 

	public InputSurfaceView(Activity context) {
		super(context);
        // Focusable in touch mode so key events still reach this view while the screen is being
        // touched.
        setFocusableInTouchMode(true);
        setFocusable(true);
	}

    /**
     * Returning true consumes every key but menu and back, which go on to the activity. The char
     * cast keeps codes within 0..65535, and InputState ignores codes above 255.
     */
    public final boolean onKeyDown(final int keyCode,final KeyEvent event) {
        InputState.getInstance().pressKey((char) keyCode);
        Log.v("DOWN", "1");
        return keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK;
    }
    
    public final boolean onKeyUp(final int keyCode,final KeyEvent event) {
        InputState.getInstance().releaseKey((char) keyCode);
        Log.v("UP", "2");
        return keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK;
    }
    
	public final boolean onTouchEvent(final MotionEvent e) {
        try {
            final float x = e.getX() , y = e.getY();
            // getAction() keeps the pointer index bits, so secondary pointer down and up events
            // match no case but still refresh the stored positions below.
            switch(e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    InputState.getInstance().beginTouch(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    InputState.getInstance().endTouch(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(e.getPointerCount() == 1) {
                        // The delta is taken from the previous event. ACTION_DOWN stores the start
                        // position, so the first move is measured from there.
                        final float deltaX = x - pointerLastX, deltaY = y - pointerLastY;
                        InputState.getInstance().addTouchDelta(deltaX, deltaY);
                    }
                    
                    if(e.getPointerCount() == 2) {
                        final float at1x = e.getX(0) - pointer0LastX, at1y = e.getY(0) - pointer0LastY;
                        final float at2x = e.getX(1) - pointer1LastX, at2y = e.getY(1) - pointer1LastY;
                        // the left-most pointer always comes first
                        float deltax0, deltay0, deltax1, deltay1;
                        if( e.getX(0) > e.getX(1) ) {
                            deltax0 = at2x;
                            deltay0 = at2y;
                            deltax1 = at1x;
                            deltay1 = at1y;
                        } else {
                            deltax0 = at1x;
                            deltay0 = at1y;
                            deltax1 = at2x;
                            deltay1 = at2y;
                        }
                        InputState.getInstance().addPinchDelta(deltax0,deltay0,deltax1,deltay1);
                    }
                    break;
            }
            // With one pointer down, getX(1) throws, so the pointer-1 fields update only while two
            // pointers are down. The catch keeps the event consumed. When the first finger lifts,
            // the single-finger position is the one that stays down.
            final int kept = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0 ? 1 : 0;
            pointerLastX = e.getX(kept);
            pointerLastY = e.getY(kept);
            pointer0LastX = e.getX(0);
            pointer0LastY = e.getY(0);
            pointer1LastX = e.getX(1);
            pointer1LastY = e.getY(1); 
        } catch(final Exception e2) {
        }
        return true;
	}
}
