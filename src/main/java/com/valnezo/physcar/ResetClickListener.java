/*
 * Opens the settings activity's reset confirmation, dialog 0, when its preference is clicked;
 * returning true marks the click as handled.
 */
package com.valnezo.physcar;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ResetClickListener implements OnPreferenceClickListener {
	
		final SettingsActivity activity;
		
		ResetClickListener(SettingsActivity activity)
		{
			this.activity = activity;
		}
    	
    	public final boolean onPreferenceClick(Preference preference) 
    	{
    		activity.showDialog(0);
    		return true;
    	}
    }
