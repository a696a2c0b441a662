package com.qualcomm.QCAR;

/* Single rendering pass request task
 */
class RequestRenderTask implements Runnable
{
    final BackgroundSurfaceManager manager;

    RequestRenderTask(BackgroundSurfaceManager manager)
    {
        this.manager = manager;
    }


    /**
     * Shares the timer's single worker thread with the periodic task, so the two never run at the
     * same time.
     */
    public void run()
    {
        if (manager.glSurfaceView != null)
        {
            manager.glSurfaceView.requestRender();
        }
        // Mark that rendering was requested so the periodic
        // task skips its next pass
        manager.lock.mRenderState = true;
    }
}
