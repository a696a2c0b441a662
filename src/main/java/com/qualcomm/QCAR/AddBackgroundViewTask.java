package com.qualcomm.QCAR;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/* Add background view task
*/
class AddBackgroundViewTask implements Runnable
{
    final BackgroundSurfaceManager manager;
    
    AddBackgroundViewTask(BackgroundSurfaceManager manager)
    {
        this.manager = manager;
    }
    
    
    /**
     * Must run on the UI thread because it edits the view hierarchy. glSurfaceViewParent and
     * glSurfaceViewChildPosition must come from the same search.
     */
    public void run()
    {
        // Null in texture modes, in which case nothing is added and no old view is removed.
        if( manager.backgroundView != null )
        {
            // Remove old rendering view hierarchy if exists
            manager.removeBackgroundView();
            
            // Insert the video background view hierarchy right after
            // the GLSurfaceView in its parent, filling the parent
            manager.glSurfaceViewParent.addView(
                manager.backgroundView,
                manager.glSurfaceViewChildPosition + 1,
                new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            
            // make sure the video background is visible
            manager.backgroundView.setVisibility(View.VISIBLE);
        }
    }
}
