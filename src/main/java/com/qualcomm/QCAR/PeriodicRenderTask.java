package com.qualcomm.QCAR;

/* Periodic render task
 */
class PeriodicRenderTask implements Runnable
{
    final BackgroundSurfaceManager manager;

    PeriodicRenderTask(BackgroundSurfaceManager manager)
    {
        this.manager = manager;
    }


    /**
     * Runs on the timer's single thread. GLSurfaceView.requestRender may be called from any
     * thread.
     */
    public void run()
    {
        // Request a rendering pass unless one was explicitly
        // requested since the last tick
        if (!manager.lock.mRenderState && manager.glSurfaceView != null)
        {
            manager.glSurfaceView.requestRender();
        }
        // Cleared every tick, so one explicit request suppresses at most one periodic pass.
        manager.lock.mRenderState = false;
    }
}
