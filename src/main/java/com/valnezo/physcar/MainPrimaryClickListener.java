/*
 * Dialog click handler that calls finishActivity on the MainActivity game's scene, whichever
 * button was pressed.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MainPrimaryClickListener implements DialogInterface.OnClickListener {
    MainActivity activity;
    MainPrimaryClickListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.game.scene.finishActivity();
	}
}
