/*
 * Runnable that refreshes the race HUD from the scene's current state: elapsed race time, current
 * gear, a speedometer needle turned by speed, and the wrong-way notice. In modes 5 and 6 it also
 * places a cross marker from the steering input. Any exception, such as a view that findViewById
 * does not find, ends the update silently.
 */
package com.valnezo.physcar.game;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnezo.physcar.R;
import com.valnezo.util.TextUtil;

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
            final ImageView speedometerArrow = (ImageView)this.scene.activity.findViewById(R.id.speedometerArrow);
            // setImageMatrix only affects drawing when the scale type is MATRIX, so this is set
            // first.
            speedometerArrow.setScaleType(ImageView.ScaleType.MATRIX);
            final Matrix imageMatrix = new Matrix();
            // The needle angle is |speed| × 1.8 degrees around (64, 64): speed 50 gives 90°, speed
            // 100 gives 180°, and reverse speed turns the needle the same way.
            imageMatrix.postRotate(Math.abs(this.scene.carInfo.mCurrentSpeed) * 180.0f / 100.0f, 64.0f, 64.0f);
            speedometerArrow.setImageMatrix(imageMatrix);
            speedometerArrow.invalidate();
            this.scene.activity.findViewById(R.id.wrongWayInfo).setVisibility(this.scene.wrongWay ? View.VISIBLE : View.GONE);
            if (this.scene.mode == 5 || this.scene.mode == 6) {
                final ImageView sensorIndicator = (ImageView)this.scene.activity.findViewById(R.id.SensorIndicator);
                final ImageView sensorCross = (ImageView)this.scene.activity.findViewById(R.id.SensorIndicatorCross);
                // The 32-pixel cross is centred on the indicator's midpoint, moved by the negated
                // X input. With left 10, width 200 and steerInputX 0.5, its left edge is 10 + 100
                // − 50 − 16 = 44.
                final int markerLeft = sensorIndicator.getLeft() + sensorIndicator.getMeasuredWidth() / 2 + (int)(-this.scene.steerInputX * sensorIndicator.getMeasuredWidth() / 2.0f) - 16;
                // The Y input keeps its sign and adds no indicator offset: height 200 with
                // steerInputY 0.5 gives a top of 100 + 50 − 16 = 134.
                final int markerTop = sensorIndicator.getMeasuredHeight() / 2 + (int)(this.scene.steerInputY * sensorIndicator.getMeasuredHeight() / 2.0f) - 16;
                sensorCross.layout(markerLeft, markerTop, markerLeft + 32, markerTop + 32);
            }
        }
        catch (Exception ex) {}
    }
}
