/*
 * Runnable for the UI thread that writes the renderer's latest fps into the fpsText view, if the
 * current layout has one.
 */
package com.valnezo.physcar;

import android.widget.TextView;

final class FpsTextUpdater implements Runnable {
    PhysCarRenderer renderer;
    FpsTextUpdater(PhysCarRenderer renderer) {
        this.renderer = renderer;
    }
	public final void run() {
		if (renderer.activity.findViewById(R.id.fpsText) != null) {
			((TextView) (renderer.activity.findViewById(R.id.fpsText))).setText(renderer.fps + "");
	}
}
}
