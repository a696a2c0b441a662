/*
 * Holds the flag that RequestRenderTask sets and PeriodicRenderTask reads and clears on each tick.
 */
package com.qualcomm.QCAR;

class RenderStateLock
{
    final BackgroundSurfaceManager manager;
    
    protected boolean mRenderState;

    public RenderStateLock(BackgroundSurfaceManager manager, boolean renderState)
    {
        this.manager = manager;
        mRenderState = renderState;
    }
}
