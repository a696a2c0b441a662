/*
 * Runnable that shows a toast with the given text and duration, using the scene's activity as
 * context. It must run on a thread with a Looper, such as the UI thread.
 */
package com.valnezo.physcar.game;

import android.widget.Toast;

final class ToastShower implements Runnable
{
    final PhysCarScene scene;
    private final String text;
    private final int duration;
    
    ToastShower(final PhysCarScene scene, final String text, final int duration) {
        this.scene = scene;
        this.text = text;
        this.duration = duration;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.scene.activity, this.text, this.duration).show();
    }
}
