/*
 * Positive button of the reset confirmation: clicking it erases level bests, car unlocks and high
 * scores through SettingsActivity.clearSavedData.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class ResetConfirmListener implements DialogInterface.OnClickListener 
	{
		
		final SettingsActivity activity;
		
		ResetConfirmListener(SettingsActivity activity)
		{
			this.activity = activity;
		}
    	
        public final void onClick(DialogInterface dialog, int whichButton) 
        {
        	SettingsActivity.clearSavedData(activity);
    		
        }
    }
