package com.valnezo.physcar;

import android.content.DialogInterface;
import android.preference.Preference;

final class SettingsResetListener implements DialogInterface.OnClickListener {
    SettingsActivity activity;
    SettingsResetListener(SettingsActivity activity) {
        this.activity = activity;
    }
	/**
	 * Cancels the dialog, saves the seek bars, then calls updateSummary on these two preferences
	 * only.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
        activity.saveOptions();
        Preference pref;
        pref = activity.findPreference("arScalePref");
        activity.updateSummary(pref);
        pref = activity.findPreference("autoCamDistPref");
        activity.updateSummary(pref);
	}
}
