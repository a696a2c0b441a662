/*
 * Dialog click handler that calls finishActivity on the MainActivity game's scene, ignoring which
 * button was pressed.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MainSecondaryClickListener implements DialogInterface.OnClickListener {
    MainActivity activity;
    MainSecondaryClickListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.game.scene.finishActivity();
	}
}
