/*
 * Opens dialog 1 of the settings activity, the scene scale picker, when its preference is clicked;
 * returning true marks the click as handled.
 */
package com.valnezo.physcar;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ArScaleClickListener implements OnPreferenceClickListener {

		final SettingsActivity activity; 
		
		ArScaleClickListener(SettingsActivity activity)
		{
			this.activity = activity;
		}
    	
    	public final boolean onPreferenceClick(Preference preference) 
    	{
    		activity.showDialog(1);
    		return true;
    	}
    }
