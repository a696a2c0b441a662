/*
 * Opens dialog 2 of the settings activity, the camera distance picker, when its preference is
 * clicked; returning true marks the click as handled.
 */
package com.valnezo.physcar;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class AutoCamClickListener implements OnPreferenceClickListener {

		final SettingsActivity activity; 
		
		AutoCamClickListener(SettingsActivity activity)
		{
			this.activity = activity;
		}	
    	
    	public final boolean onPreferenceClick(Preference preference) 
    	{
    		activity.showDialog(2);
    		return true;
    	}
    }
