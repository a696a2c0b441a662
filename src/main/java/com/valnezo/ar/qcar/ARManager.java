/*
 * Drives an augmented-reality session on top of the QCAR SDK and a native helper library, both
 * loaded in the static block. init locks the activity to landscape, starts the SDK, creates the
 * CarGlView and blocks until loading finishes, and startTracking then starts the camera.
 * onSurfaceCreated and resizeSurface set up native rendering, and renderFrame is called once per
 * frame to fetch the tracked pose into modelviewMatrix and projectionMatrix and set hasPose. pause
 * and resume stop and restart the camera, and resume also resets the autofocus countdown that
 * renderFrame shares.
 */
package com.valnezo.ar.qcar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import com.qualcomm.QCAR.QCAR;

public class ARManager {

	/**
	 * Created by init, and stays null unless init gets past SDK initialization.
	 */
	public CarGlView   		glView = null;
	private int screenWidth  = 0;
	private int screenHeight = 0;
	/**
	 * Either 1 or 2; set in init and passed both to the SDK and to CarGlView.configure.
	 */
	private int glEsVersion  = 0;
	
	
    Activity activity = null;
    
    /**
     * True only while the last renderFrame got a result of 1, which means the two matrices below
     * hold the current pose.
     */
    public  boolean hasPose = false;
    
    int initResult = 0;
    
    /**
     * Together with frameCount, schedules one autofocus request after more than 100 frames have
     * been rendered since resume.
     */
    boolean needsAutofocus = true;
    int frameCount = 0;
    
    /**
     * Replaced on each tracked frame by the array that native code returns, so anyone holding an
     * older reference keeps the earlier pose.
     */
    public  float[] modelviewMatrix = new float[16];
    public  float[] projectionMatrix = new float[16];
    private Object   nearPlane;
    

    public native int  getOpenGlEsVersionNative();

    private native void initApplicationNative(int width, int height);
    public native void onQCARInitializedNative();
    
    public native void updateRendering(int width, int height);

    private native void startCamera();
    private native void stopCamera();
    
    
    private native boolean setFocusMode(int mode);
    
    private native boolean autofocus();
    
  
   public native void initRendering();
    public native float[] getModelviewMatrix();
    public native float[] getProjectionMatrix();
    public native void endRenderFrame();
    public native int  startRenderFrame();
    public native void setVideoBackgroundEnabled(int mode);
    
    private native void setActivityPortraitMode(boolean isPortrait);
    
    
    
    public final void resume()
    {
    	Log.d("CQarActivity", "ImageTargets::onResume");
    	QCAR.onResume();
    	
    
    	// Re-arms autofocus so it fires again about 100 frames after the camera restarts.
    	needsAutofocus = true;
    	frameCount = 0;
        startCamera();
    }
    
    public final void  resizeSurface(final int width, final int height) {
        // The native rendering update runs first, and then the SDK is told about the new size.
        updateRendering(width, height);
        
        // Call QCAR function to handle render surface size changes:
        QCAR.onSurfaceChanged(width, height);
    }
    
   

    /**
     * Logs the cause and returns false instead of throwing when the library is missing or blocked.
     * The static block ignores the result, so a failure only surfaces later, as an
     * UnsatisfiedLinkError on the first native call.
     */
    private static boolean loadNativeLibrary(final String nLibName) {
        try {
            System.loadLibrary(nLibName);
            Log.i("CQarActivity", "Native library lib" + nLibName + ".so loaded");
            return true;
        } catch (UnsatisfiedLinkError ulee) {
            Log.e("CQarActivity", "The library lib" + nLibName +
                ".so could not be loaded");
        } catch (SecurityException se) {
            Log.e("CQarActivity", "The library lib" + nLibName +
                ".so was not allowed to be loaded");
        }

        return false;
    }

    // Load required libraries
    static {
    	loadNativeLibrary("QCAR");
    	loadNativeLibrary("armanager");
    }

    // Initialize the QCAR SDK:

    public final  boolean init(Activity activity) {
    	this.activity = activity;
    	
    	 // Any version other than 1 is treated as 2. CarGlView.configure then tests bit 2, so a
    	 // value of 2 selects GLES 2.0 and a value of 1 selects GLES 1.x.
    	 glEsVersion = (getOpenGlEsVersionNative() == 1 ? 1: 2);
    	
    	// Set the requested orientation:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        
        // Keeps native code consistent with the landscape orientation requested above.
        setActivityPortraitMode(false);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        
        // Keeps the display on while the session runs.
        activity.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        QCAR.setInitParameters(activity, glEsVersion);
        
    	
        // QCAR.init returns progress in percent. It is called repeatedly until it reports 100 or
        // more, or returns a negative error code.
        do
        {
            
            initResult = QCAR.init();
        } while (initResult >= 0 && initResult < 100);
        // A negative value is the SDK's error, e.g. on a device it doesn't support.
        if (initResult < 0)
            return false;
        
        // Native setup uses the pixel size measured above.
        initApplicationNative(screenWidth, screenHeight);
        boolean requiresAlpha = QCAR.requiresAlpha();
        glView = new CarGlView(activity);
        // When the SDK needs alpha, a translucent surface is requested, which selects an 8/8/8/8
        // EGL config instead of 5/6/5.
        glView.configure(glEsVersion, requiresAlpha);
        
        int loadProgress;
        // A negative load result also ends this loop, and init still returns true in that case.
        do
        {
            // QCAR.load() returns the number of percent completed
            // 100 means complete so stop the loop when 100 is reached
            loadProgress = QCAR.load();
            
        } while (loadProgress >= 0 && loadProgress < 100);
        
        System.gc();
        
    	return true;
    	
    }
    
    public final void pause() {
        QCAR.onPause();
        stopCamera();
    }

    /**
     * Must follow a successful init. It notifies native code that the SDK is ready, then starts
     * the camera, and always returns true.
     */
    public final boolean startTracking() {
        onQCARInitializedNative();
        
        startCamera();
    
        return true;
    }
    
   
   public  final void onSurfaceCreated() {
      
     initRendering();
        
        // Let QCAR (re)initialize its rendering state
        QCAR.onSurfaceCreated();
    }
   
   public final void renderFrame() {
	   // frameCount is checked before it is incremented, so after resume the request fires on the
	   // 102nd call, when frameCount is 101. Exceptions from either call are ignored and
	   // needsAutofocus is cleared anyway, so autofocus is tried only once per resume.
	   if (needsAutofocus && frameCount > 100) {
		   try {
			   setFocusMode(0);
           } catch (Exception e) {
           }
           try {
               autofocus();
           } catch (Exception e) {
           }
           
           needsAutofocus = false;
           frameCount = 0;
       }
	   
	   frameCount++;
       
       // Only a result of 1 updates the matrices. Any other value clears hasPose and leaves the
       // previous matrices in place.
       int trackingResult = startRenderFrame();
        if (trackingResult == 1) {
        	modelviewMatrix = getModelviewMatrix();
        	{
        		// Working on a copy is needed because writing entries 4-7 in place would overwrite
        		// them before they are read back, negated, into 8-11.
        		float modelviewMatrixOut[] = new float[16];
        		for (int idx = 0; idx < 16; idx++) {
        			modelviewMatrixOut[idx] = modelviewMatrix[idx];
        		}
        		
        		// Entries 4-7 become the old 8-11, and entries 8-11 become the negated old 4-7. In
        		// OpenGL's column-major layout this moves the old Z column into Y and minus the
        		// old Y column into Z, which turns the model frame 90 degrees about X.
        		modelviewMatrixOut[4] = modelviewMatrix[8];
        	    modelviewMatrixOut[5] = modelviewMatrix[9];
        	    modelviewMatrixOut[6] = modelviewMatrix[10];
        	    modelviewMatrixOut[7] = modelviewMatrix[11];

        	    modelviewMatrixOut[8] = -modelviewMatrix[4];
        	    modelviewMatrixOut[9] = -modelviewMatrix[5];
        	    modelviewMatrixOut[10] = -modelviewMatrix[6];
        	    modelviewMatrixOut[11] = -modelviewMatrix[7];
        	    
        	    for (int idx = 0; idx < 16; idx++) {
        			modelviewMatrix[idx] = modelviewMatrixOut[idx];
        		}
        		
        	}
        	
        	projectionMatrix = getProjectionMatrix();
        	
        	
        	// Negates entry 5, the Y scale, which flips the rendered image vertically, and also
        	// negates entries 10 and 11 of the returned projection.
        	projectionMatrix[5] = -projectionMatrix[5];
        	projectionMatrix[10] = -projectionMatrix[10];
        	projectionMatrix[11] = -projectionMatrix[11];
        	
        	
        	
        	hasPose = true;
        	
        } else {
            nearPlane = 0.1f;
        	hasPose = false;
        }
   }
}
