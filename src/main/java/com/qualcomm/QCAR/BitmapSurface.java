/*
 * Draws a camera preview frame held in a bitmap onto a plain view. setAttributes creates an RGB565
 * bitmap at the preview size and sets the target rectangle. update moves that rectangle and the
 * rotation flag from any thread. onDraw scales the whole bitmap into the rectangle, turning it
 * about the rectangle's centre when asked.
 */
package com.qualcomm.QCAR;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows the preview frame as a bitmap, scaled into the surface rectangle and turned by 90 degrees
 * when the preview is rotated.
 */
class BitmapSurface extends View
{
    /**
     * Stays null until setAttributes gets a positive width and height, and onDraw draws nothing
     * until then; a zero or negative size keeps any earlier bitmap.
     */
    Bitmap bitmap;
    private final Rect dst = new Rect();
    private boolean rotate;

    BitmapSurface(Context context)
    {
        super(context);
    }

    /** Sizes the bitmap to the preview and places it at the offset. */
    void setAttributes(int previewWidth, int previewHeight, int offsetX, int offsetY,
                       int width, int height)
    {
        if (previewWidth > 0 && previewHeight > 0)
            bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
        dst.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    /** Moves the bitmap to the given rectangle; redraws only when render is set. May run off the UI thread. */
    void update(int posX, int posY, int width, int height, boolean render, boolean doRotate)
    {
        dst.set(posX, posY, posX + width, posY + height);
        rotate = doRotate;
        if (render)
            postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap == null)
            return;

        // The save and restore pair keeps the rotation from leaking into whatever the canvas draws
        // next.
        canvas.save();
        Rect r = dst;
        if (rotate)
        {
            // Turned about the centre, so the bitmap's width runs down the rectangle's height.
            int cx = dst.centerX(), cy = dst.centerY();
            canvas.rotate(90, cx, cy);
            // For example, with dst (0,0,200,100) the centre is (100,50) and r becomes
            // (50,-50,150,150), a rectangle 100 wide and 200 tall that covers dst once it is
            // turned 90 degrees.
            r = new Rect(cx - dst.height() / 2, cy - dst.width() / 2,
                         cx + dst.height() / 2, cy + dst.width() / 2);
        }
        canvas.drawBitmap(bitmap, null, r, null);
        canvas.restore();
    }
}
