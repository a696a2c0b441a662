/*
 * On a dialog click, tells the game scene to start the race, then launches MenuChooseMapActivity
 * from MainActivity. The scene call runs before the launch.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;
import android.content.Intent;

final class MainStartMapMenuListener implements DialogInterface.OnClickListener {
    MainActivity activity;
    MainStartMapMenuListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.game.scene.startRace();
		final Intent intent = new Intent(activity, MenuChooseMapActivity.class);
		activity.startActivity(intent);
	}
}
