/*
 * Gives the camera a surface for its preview. The view registers itself as its holder's callback.
 * When the surface is created it passes the holder to the CameraPreview and asks it to set the
 * preview display, and when the surface is destroyed it clears the holder.
 */
package com.qualcomm.QCAR;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the camera draws its preview into. Once the surface exists its holder goes to the
 * preview, which hands it to the camera.
 */
class CameraSurface extends SurfaceView implements SurfaceHolder.Callback
{
    private final CameraPreview cameraPreview;

    CameraSurface(Context context, CameraPreview cameraPreview)
    {
        super(context);
        this.cameraPreview = cameraPreview;

        getHolder().addCallback(this);
        // Needed for camera preview before Android 3.0; ignored after.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        cameraPreview.setSurfaceHolder(holder);
        // setPreviewDisplay takes no argument, so the holder is stored on the line above before
        // this call.
        cameraPreview.setPreviewDisplay();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The camera must not keep drawing into a surface that is gone.
        cameraPreview.setSurfaceHolder(null);
    }
}
