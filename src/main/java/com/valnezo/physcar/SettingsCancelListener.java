/*
 * Dialog button handler that cancels its own dialog, so any cancel listener on that dialog also
 * runs.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnClickListener {
    SettingsActivity activity;
    SettingsCancelListener(SettingsActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
