/*
 * Dialog click handler that calls startHosting on the MainActivity game's scene, whichever button
 * was pressed.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MainResumeClickListener implements DialogInterface.OnClickListener {
    MainActivity activity;
    MainResumeClickListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.game.scene.startHosting();
	}
}
