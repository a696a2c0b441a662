/*
 * Shows a Java-side video background beside the activity's GLSurfaceView and drives that view's
 * redraws from a one-thread scheduled executor. init builds the background view for the chosen
 * mode on the UI thread and marks any previous view for removal; onResume inserts it right after
 * the GLSurfaceView and onPause stops the timer and detaches it. setRenderLimits and
 * setSynchronousRenderMode pick the period of PeriodicRenderTask, while requestRender issues
 * single passes through RequestRenderTask. The two tasks share the RenderStateLock flag, so a
 * periodic tick is skipped when an explicit request came since the last one. setSurfaceParameters
 * centres the surface on screen and repositions the views.
 */
package com.qualcomm.QCAR;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundSurfaceManager
{
    /**
     * Modes accepted by init: 3 and 4 build a camera-surface layout, 5 builds a bitmap surface,
     * and 0 to 2 use no Java view at all.
     */
    public static final int PREVIEW_RGB565_TEXTURE = 0;
    public static final int PREVIEW_YUVNV21_TEXTURE = 1;
    public static final int PREVIEW_YUVNV21_STREAMING_TEXTURE = 2;
    public static final int PREVIEW_CAMERASURFACE = 3;
    public static final int PREVIEW_RGB565_TEXTURE_PLUS_CAMERASURFACE = 4;
    public static final int PREVIEW_BITMAP = 5;

    private static final String LOGTAG = "QCAR";
    
    Activity activity;
    CameraPreview cameraPreview;

    View backgroundView;
    private View oldBackgroundView;
    GLSurfaceView glSurfaceView;
    ViewGroup glSurfaceViewParent;
    int glSurfaceViewChildPosition;
    int previewWidth;
    int previewHeight;

    CameraSurface     cameraSurface;
    FrameLayout       cameraControlLayout;
    BitmapSurface     bitmapSurface;

    RenderStateLock lock;
    /**
     * Shut down in the constructor and in onPause, and replaced with a fresh executor by
     * restartTimer.
     */
    private ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture task;

    /**
     * maxMS is the short period for maxFPS and minMS the long one for minFPS; delayMS is whichever
     * the timer currently runs at.
     */
    private long maxMS;
    private long delayMS;
    private long minMS;
    
    boolean inited    = false;
    boolean mSynchronous = false;

    int mode;
    int surfaceOffsetX;
    int surfaceOffsetY;
    int surfacePosX;
    int surfacePosY;
    int surfaceWidth;
    int surfaceHeight;
    int screenWidth;
    int screenHeight;

    
    public BackgroundSurfaceManager(Activity _activity, CameraPreview _cameraPreview)
    {
        // The timer starts shut down, so nothing renders periodically until restartTimer replaces
        // it. A shut-down executor rejects new tasks, so requestRender then runs its task itself.
        timer.shutdown();
        
        // The flag starts false, so the first periodic tick requests a render.
        lock = new RenderStateLock(this, false);
        glSurfaceViewChildPosition = 0;

        activity = _activity;
        cameraPreview = _cameraPreview;
        mSynchronous = false;
        inited = false;
        surfaceOffsetX = 0;
        surfaceOffsetY = 0;
        surfacePosX = 0;
        surfacePosY = 0;
        surfaceWidth = 0;
        surfaceHeight = 0;
        screenWidth = 0;
        screenHeight = 0;
        mode = 0;
    }
    
    
    /**
     * Finds the GLSurfaceView again, which also forces it to render only when dirty, then posts
     * the insertion to the UI thread. It returns true only when a GLSurfaceView was found;
     * otherwise the view is appended as full-size activity content and false is returned.
     * Exceptions are logged and give false.
     */
    private boolean addBackgroundView()
    {
        boolean result=false;
        
        retrieveGLSurfaceView();

        try
        {
            if(glSurfaceView != null)
            {
                // Store the view hierarchy of GLSurfaceView to allow addressing
                // it later in the code
                glSurfaceViewParent = (ViewGroup) glSurfaceView.getParent();

                activity.runOnUiThread(new AddBackgroundViewTask(this));
                result = true;
            }
            else if(activity != null)
            {
                activity.addContentView(backgroundView, new ViewGroup.LayoutParams(
                               ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
        }
        catch(Exception e)
        {
            Log.e(LOGTAG, "Could not configure video background");
        }

        return result;
    }


    private void applySurfaceParameters()
    {
        // Centres the surface and shifts it by the offset, with integer division: screen 800,
        // surface 640, offset 10 gives (800 - 640) / 2 + 10 = 90.
        surfacePosX = (screenWidth - surfaceWidth) / 2 + surfaceOffsetX;
        surfacePosY = (screenHeight - surfaceHeight) / 2 + surfaceOffsetY;

        // Position the control layout of the camera surface in camera surface mode
        if(mode == PREVIEW_CAMERASURFACE && cameraControlLayout != null)
        {
            // Layout changes are posted to the UI thread; the runnable reads the size and position
            // fields when it runs, not when it is posted.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    android.widget.FrameLayout.LayoutParams layoutParams
                        = (android.widget.FrameLayout.LayoutParams)cameraControlLayout.getLayoutParams();
                    layoutParams.gravity  = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    cameraControlLayout.setLayoutParams(layoutParams);
                    
                    // The camera surface takes the place the bitmap surface draws into
                    android.widget.FrameLayout.LayoutParams surfaceParams
                        = new android.widget.FrameLayout.LayoutParams(surfaceWidth, surfaceHeight);
                    surfaceParams.leftMargin = surfacePosX;
                    surfaceParams.topMargin  = surfacePosY;
                    cameraSurface.setLayoutParams(surfaceParams);
                }
            });
        }
        
        // Only has an effect in bitmap mode, where it redraws at the new position.
        update(true);
    }


    /**
     * Detaches oldBackgroundView, not backgroundView, from the GLSurfaceView's parent by scanning
     * for that exact instance. It needs glSurfaceView already found, returns true only when the
     * view was present, and clears oldBackgroundView only then. Exceptions are swallowed and give
     * false.
     */
    final boolean removeBackgroundView()
    {
        boolean result = false;
        
        if ((glSurfaceView != null) && (oldBackgroundView != null))
        {
            try
            {
                // Remove the old background view from the GLSurfaceView's parent
                ViewGroup parent = (ViewGroup) glSurfaceView.getParent();

                int count = parent.getChildCount();
                for(int i=0; i < count; i++)
                {
                    if(parent.getChildAt(i) == oldBackgroundView)
                    {
                        parent.removeViewAt(i);
                        result = true;
                        oldBackgroundView = null;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        return(result);
    }


    /**
     * delayMS must be positive here, since scheduleAtFixedRate rejects a zero period. Cancelling
     * the previous task first keeps one periodic task running on the single thread; the new one
     * fires at once, then every delayMS.
     */
    private void restartTimer()
    {
        if (timer.isShutdown())
            timer = new ScheduledThreadPoolExecutor(1);
        
        if (task != null && !task.isCancelled())
        {
            task.cancel(true);
        }

        // start new timer
        task = timer.scheduleAtFixedRate(new PeriodicRenderTask(this), 0, delayMS, TimeUnit.MILLISECONDS);   
    }

    
    /**
     * Depth-first search in child order that returns the first GLSurfaceView found.
     * glSurfaceViewChildPosition is set at the deepest level, so it is the index within the
     * GLSurfaceView's own parent, the same parent AddBackgroundViewTask inserts into. A root that
     * is not a ViewGroup fails the cast and yields null.
     */
    private GLSurfaceView searchForGLSurfaceView(View root)
    {
        GLSurfaceView result=null;
        
        try
        {
            // Iterate over all children of the given root view, examine them
            // recursively in case they are also a ViewGroup instance.
            ViewGroup parent = (ViewGroup) root;

            int count = parent.getChildCount();
            for(int i=0; i < count; i++)
            {
                View child = parent.getChildAt(i);
                if (child instanceof GLSurfaceView)
                {
                    result = (GLSurfaceView) child;
                    glSurfaceViewChildPosition = i;
                    break;
                }
                else if (child instanceof ViewGroup)
                {
                    result = searchForGLSurfaceView(child);
                    if (result != null)
                    {
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        
        return result;
    }


    /**
     * Searches from the window's decor view and overwrites glSurfaceView, with null when none is
     * found; returns whether one was found.
     */
    private boolean retrieveGLSurfaceView()
    {
        boolean result = false;
        
        try
        {
            Window attachingWindow = activity.getWindow();
            View root = attachingWindow.getDecorView();
            glSurfaceView = searchForGLSurfaceView(root);
            if (glSurfaceView == null)
            {
                Log.w(LOGTAG, "No GLSurfaceView found in Activity's view hierarchy");
            }
            else
                applyRenderWhenDirty();
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "Failed to search for GLSurfaceView");
            return result;
        }

        if (glSurfaceView != null)
        {
            result = true;
        }
        
        return result;
    }
    
    
    public void applyRenderWhenDirty()
    {
        // If GLSurfaceView was found in the view hierarchy, switch to
        // RENDER_WHEN_DIRTY mode (otherwise Video Background cannot be displayed)
        if (glSurfaceView != null)
        {	
            // From here on the GLSurfaceView draws only on explicit requestRender calls, such as
            // those from the two render tasks.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }
    
    
    //////////////////////////////////////////////////
    // Public interface:

    public boolean init(int mode_, int width, int height)
    {    
        // Kept for the bitmap surface, which reads them on the UI thread.
        previewWidth   = width;
        previewHeight  = height;


        // If video background already exists, cleanup first.
        if( backgroundView != null )
        {
            // Search for the GLSurfaceView
            // (we need to grab the parenting context on cleanup)
            retrieveGLSurfaceView();

            // Cleanup camera surface and control layout
            cameraControlLayout = null;

            cameraSurface = null;

            bitmapSurface = null;

            // The current view is handed over so the next insertion, or a later pause, detaches it
            // from the hierarchy.
            oldBackgroundView = backgroundView;
            backgroundView = null;

            // Ensure cleanup of any new and old video background views
            System.gc();
        }

        // Setup the custom video background in Java
        switch(mode_)
        {
            // Both modes build the same layout, but applySurfaceParameters positions it only in
            // exactly PREVIEW_CAMERASURFACE mode.
            case PREVIEW_CAMERASURFACE:
            case PREVIEW_RGB565_TEXTURE_PLUS_CAMERASURFACE:
            {
                // runOnUiThread runs at once on the UI thread and is queued otherwise, so off that
                // thread backgroundView may be assigned only after init has returned.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        cameraSurface       = cameraPreview.getCameraSurface();
                        cameraControlLayout = new FrameLayout(activity);
                        
                        // Create the overlay layout for the Camera Surface and add it
                        cameraControlLayout.setLayoutParams(new FrameLayout.LayoutParams(  FrameLayout.LayoutParams.FILL_PARENT,
                                                                                FrameLayout.LayoutParams.FILL_PARENT));
                        cameraControlLayout.addView(cameraSurface);
                        
                        // This is just for placeholder, we will position
                        // the camera surface inside in the layout
                        cameraSurface.setLayoutParams(new android.widget.FrameLayout.LayoutParams(0, 0));
                        
                        backgroundView = cameraControlLayout;
                    }
                });
                break;
            }

            case PREVIEW_BITMAP:
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        bitmapSurface = new BitmapSurface(activity);
                        // Uses the preview size and surface geometry current when the runnable
                        // runs.
                        bitmapSurface.setAttributes( previewWidth, 
                                                     previewHeight, 
                                                     surfaceOffsetX,
                                                     surfaceOffsetY,
                                                     surfaceWidth,
                                                     surfaceHeight);
                        backgroundView = bitmapSurface;
                        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(
                                                        FrameLayout.LayoutParams.FILL_PARENT, 
                                                        FrameLayout.LayoutParams.FILL_PARENT));
                    }
                });
                
                break;
            }

            case PREVIEW_RGB565_TEXTURE:
            case PREVIEW_YUVNV21_TEXTURE:
            case PREVIEW_YUVNV21_STREAMING_TEXTURE:
            {
                // No Java view in texture modes, so AddBackgroundViewTask inserts nothing.
                backgroundView=null;
                break;
            }

            default:
            {
                // Returns without changing mode or inited, though any earlier view has already
                // been moved to oldBackgroundView above.
                return false;
            }
        }

        mode=mode_;	

        applySurfaceParameters();

        // onPause and onResume do nothing until init has succeeded once.
        inited = true;
        
        return true;
    }


    /**
     * When the timer is live, the request runs on the same single thread as the periodic task, so
     * the two never touch the shared flag at the same time. Once it is shut down, the request runs
     * on the caller's thread.
     */
    public void requestRender()
    {
        // Request a single rendering pass; with the timer shut down no periodic task runs beside it
        if (timer.isShutdown())
            new RequestRenderTask(this).run();
        else
            timer.schedule(new RequestRenderTask(this),
                        0,
                        TimeUnit.MILLISECONDS);
    }


    /**
     * Integer division: minFPS 5 gives 200 ms and maxFPS 30 gives 33 ms; a zero fps throws
     * ArithmeticException. The timer restarts only when the active interval changes.
     */
    public void setRenderLimits(int minFPS, int maxFPS)
    {
        minMS = 1000/minFPS;
        maxMS = 1000/maxFPS;
        
        // Re-schedule timer if render interval changed
        long interval = mSynchronous ? minMS : maxMS; 
        if (interval != delayMS)
        {
            delayMS = interval;
            restartTimer();
        }
    }


    /**
     * Stores all six values and then repositions, so the views never use half-updated geometry.
     */
    public void setSurfaceParameters(int screenWidth_, int screenHeight_, int surfaceWidth_,
                    int surfaceHeight_, int surfaceOffsetX_, int surfaceOffsetY_)
    {
        screenWidth  = screenWidth_;
        screenHeight = screenHeight_;
        surfaceWidth  = surfaceWidth_;
        surfaceHeight = surfaceHeight_;
        surfaceOffsetX = surfaceOffsetX_;
        surfaceOffsetY = surfaceOffsetY_;

        applySurfaceParameters();
    }


    /**
     * Also runs when the timer is shut down, which makes it the call that restarts periodic
     * rendering after construction or onPause. Synchronous mode uses the longer minMS period, and
     * the other mode uses maxMS.
     */
    public void setSynchronousRenderMode(boolean synchronous)
    {
        if (mSynchronous != synchronous || timer.isShutdown())
        {
            mSynchronous = synchronous;
            applyRenderWhenDirty();
            if (mSynchronous)
            {
                delayMS = minMS;
    	        restartTimer();
            }
            else
            {
                delayMS = maxMS;
                restartTimer();
            }
        }
    }


    /**
     * Shutting down the executor stops the periodic task under its default policy. backgroundView
     * stays set, so onResume can insert the same view again.
     */
    public void onPause()
    {
        if( inited )
        {
            if (!timer.isShutdown())
            {
                timer.shutdown();
            }
            
            // Locate the GLSurfaceView to reach its parent
            retrieveGLSurfaceView();

            // Remember view to be removed
            oldBackgroundView = backgroundView;
            
            // Remove current video background from view hierarchy
            removeBackgroundView();
        }
    }


    /**
     * The timer is not restarted here; periodic rendering resumes only after
     * setSynchronousRenderMode, or setRenderLimits with a changed interval.
     */
    public void onResume()
    {
        if( inited )
        {
            addBackgroundView();
            applySurfaceParameters();
        }
    }


    /**
     * Acts only in bitmap mode once the bitmap surface exists, passing the centred position and
     * the camera's rotate flag.
     */
    public void update(boolean render)
    {
        // If bitmap mode of image update invoke the style specific
        // mechanism
    	    
        if( mode == PREVIEW_BITMAP && bitmapSurface != null )
    	{
    		bitmapSurface.update( surfacePosX,
    							  surfacePosY,
    							  surfaceWidth,
    							  surfaceHeight,
    							  render,
                                  cameraPreview.getDoRotate());
    	}
    }
}
