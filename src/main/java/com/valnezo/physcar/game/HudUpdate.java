package com.valnezo.physcar.game;

import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnezo.physcar.R;
import com.valnezo.util.TextUtil;

/**
 * Refreshes race time, gear, speedometer and steering marker. Exceptions such as a missing view
 * are ignored.
 */
final class HudUpdate implements Runnable
{
    final PhysCarScene scene;
    
    HudUpdate(final PhysCarScene scene) {
        this.scene = scene;
    }
    
    @Override
    public final void run() {
        try {
            ((TextView)this.scene.activity.findViewById(R.id.raceTime)).setText(TextUtil.formatTime(this.scene.raceElapsed));
            ((TextView)this.scene.activity.findViewById(R.id.gearNum)).setText(Integer.toString(this.scene.carInfo.mCurrentGear));
            final ImageView imageView = (ImageView)this.scene.activity.findViewById(R.id.speedometerArrow);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            final Matrix imageMatrix = new Matrix();
            // The needle turns 1.8 degrees per speed unit about (64,64), so speed 100 gives 180
            // degrees. abs makes negative speed read the same as positive.
            imageMatrix.postRotate(Math.abs(this.scene.carInfo.mCurrentSpeed) * 180.0f / 100.0f, 64.0f, 64.0f);
            imageView.setImageMatrix(imageMatrix);
            imageView.invalidate();
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.scene.activity.findViewById(R.id.wrongWayInfo).setVisibility(this.scene.ahead ? 0 : 8);
            if (this.scene.mode == 5 || this.scene.mode == 6) {
                final ImageView imageView2 = (ImageView)this.scene.activity.findViewById(R.id.SensorIndicator);
                final ImageView imageView3 = (ImageView)this.scene.activity.findViewById(R.id.SensorIndicatorCross);
                // Centres the 32-pixel marker (16 is half of 32) on the indicator and offsets it
                // by steer input. X is negated, and an input of ±1 reaches the edge.
                final int n = imageView2.getLeft() + imageView2.getMeasuredWidth() / 2 + (int)(-this.scene.steerInputX * imageView2.getMeasuredWidth() / 2.0f) - 16;
                final int n2 = imageView2.getMeasuredHeight() / 2 + (int)(this.scene.steerInputY * imageView2.getMeasuredHeight() / 2.0f) - 16;
                imageView3.layout(n, n2, n + 32, n2 + 32);
            }
        }
        catch (Exception ex) {}
    }
}
