/*
 * Runs after the menu layout is measured. It sizes the image view to the layout's full width and a
 * 4:3 height anchored at the top, moved up by a margin that grows as the screen gets wider than
 * 4:3. It also derives further layout parameters, including a square sized and placed against an
 * 816-pixel-wide reference. It then unregisters itself, so later layout passes leave the sizes
 * alone.
 */
package com.valnezo.physcar;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class MenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FrameLayout layout;
    private final ImageView imageView;
    MenuMainActivity activity;
    MenuLayoutListener(MenuMainActivity activity, ImageView imageView, FrameLayout layout) {
        this.activity = activity;
        this.imageView = imageView;
        this.layout = layout;
    }
    public final void onGlobalLayout() {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Aspect ratio of the measured layout: 1280x720 gives 1.7778.
        float ratio = (float)layout.getMeasuredWidth() / (float)layout.getMeasuredHeight();
        // For 1280x720 the height is 0.75 * 1280 = 960, and the top margin is -(int)(60 * (1.7778
        // - 1.3333)) = -26; a screen narrower than 4:3 gets a positive margin instead.
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
            layout.getMeasuredWidth(), (int) (((float)layout.getMeasuredWidth()*0.75f)), Gravity.TOP);
        // shift up on screens wider than 4:3
        layoutParams.setMargins(0, -(int)(60.0f * (ratio - 1.3333334f)), 0, 0);
        imageView.setLayoutParams(layoutParams);
        Log.w("rrr", "dd " + layout.getMeasuredWidth() + " " + (float) layout.getMeasuredHeight());
        final android.widget.FrameLayout.LayoutParams layoutParams2 = new android.widget.FrameLayout.LayoutParams(
            layout.getMeasuredWidth(), (int) (((float)layout.getMeasuredWidth()*0.75f)), Gravity.LEFT);
        layoutParams2.setMargins(0, -(int)(60.0f * (ratio - 1.3333334f)), 0, 0);
        // This height uses 0.4644608 of the width: 594 for a 1280-wide layout.
        final android.widget.FrameLayout.LayoutParams layoutParams3 = new android.widget.FrameLayout.LayoutParams(
            layout.getMeasuredWidth(), (int) (((float)layout.getMeasuredWidth()*0.4644608f)), Gravity.LEFT);
        layoutParams3.setMargins(0, -(int)(60.0f * (ratio - 1.3333334f)), 0, 0);
        // Ratio of the 816 reference width to the real width: 0.6375 for a 1280-wide layout.
        final float scale = 816.0f / (float) layout.getMeasuredWidth();
        // Side of the square in real pixels: (int)(442 / 0.6375) = 693 at 1280 wide.
        final int radius = (int) (442.0f / scale);
        final android.widget.FrameLayout.LayoutParams layoutParams4 = new android.widget.FrameLayout.LayoutParams(
            radius, radius, Gravity.LEFT);
        // Centers the square on reference point (257, 435). At 1280x720: left = (int)(403.14 -
        // 346) = 57, top = (int)(682.35 - 346) - 26 = 310.
        layoutParams4.setMargins((int) (257.0f / scale - (float) (radius / 2)), 
            (int) (435.0f / scale - (float) (radius / 2)) - (int) (60.0f * (ratio - 1.3333334f)), 0, 0);
        final android.widget.FrameLayout.LayoutParams layoutParams5 = new android.widget.FrameLayout.LayoutParams(
            radius, radius, Gravity.LEFT);
        layoutParams5.setMargins((int) (257.0f / scale - (float) (radius / 2)),
            (int) (435.0f / scale - (float) (radius / 2)) - (int) (60.0f * (ratio - 1.3333334f)), 0, 0);
        // Removing the listener limits this to the first layout pass; otherwise every later pass
        // would rebuild the parameters.
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
