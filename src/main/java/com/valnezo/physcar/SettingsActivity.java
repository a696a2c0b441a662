/*
 * Shows the preference screen and keeps each summary in step with its value. It adds two settings
 * edited in dialogs and stored in the private Options file rather than the default preferences: a
 * map scale from five steps and a camera distance from 0 to 100. onResume loads both into their
 * seek bars, and onPause writes the bar positions back, so leaving the screen stores them.
 * Clicking the reset preference asks for confirmation before clearSavedData erases level bests,
 * car unlocks and high scores.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.SeekBar;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Built once in onCreate, used as the content of dialogs 1 and 2, and read by saveOptions.
	 */
	SeekBar scaleSeekBar;
	SeekBar camDistSeekBar;
	
	/**
	 * Deletes scene0.best to scene49.best, sets cars 1 to 14 to false in cars, and removes
	 * high-score keys 1 to 9. Each step's exceptions are swallowed so one failure does not stop
	 * the rest.
	 */
	static void clearSavedData(Activity activity) 
	{
		 // REMOVE SAVED GAMES
	   	 for (int i=0; i<50; i++)
			{
				try{activity.deleteFile("scene"+i+".best");}
				catch (Exception ex)
				{
				}
			}
		
			// LOCKED CARS
			SharedPreferences.Editor carsEditor = activity.getSharedPreferences("cars", Context.MODE_PRIVATE).edit();
			for (int i = 1; i <= 14; i++)
				try{carsEditor.putBoolean(Integer.toString(i), false);}
				catch(Exception ex){}
			carsEditor.commit();
			
			// HIGHSCORE RECORDS
			SharedPreferences.Editor editor = activity.getSharedPreferences("highscores", Context.MODE_PRIVATE).edit();
			for (int i=1; i<10; i++)
			{
				try{editor.remove(""+i);}
				catch (Exception ex){};
			}
			editor.commit();
		
	}

	
	/**
	 * Descends into categories recursively and updates the summary of each leaf preference.
	 */
	private void updateCategorySummaries(Preference p) 
	{
		if (p instanceof PreferenceCategory) {
			PreferenceCategory category = (PreferenceCategory) p;
			for (int i = 0; i < category.getPreferenceCount(); i++) {
				Preference prefs = category.getPreference(i);
				updateCategorySummaries(prefs);
			}
		} else {
			updateSummary(p);
		}
	}
	
	/**
	 * List and text preferences show their current value; the two dialog keys read Options, e.g.
	 * MapScale 0.25 shows 25% and the default 1 shows 100%.
	 */
	final void updateSummary(Preference p)
	{
		if (p instanceof ListPreference) 
		{
			p.setSummary(((ListPreference) p).getEntry());
		}			
		if (p instanceof EditTextPreference) 
		{
			p.setSummary(((EditTextPreference) p).getText());
		}
		
		if (p.getKey().contentEquals("autoCamDistPref"))
			p.setSummary((Integer.toString((getSharedPreferences("Options", Context.MODE_PRIVATE)).getInt("multitouchAutoCamDist", 30))) + " m");
		
		if (p.getKey().contentEquals("arScalePref"))
		{
			float scale = (getSharedPreferences("Options", Context.MODE_PRIVATE)).getFloat("MapScale", 1);
			p.setSummary((Integer.toString((int)(scale * 100))) + "%");
		}
		
	}
	
	final void saveOptions()
	{
		SharedPreferences options;
		options = getSharedPreferences("Options", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = options.edit();
		
		// Steps 0 to 4 give 0.25, 0.5, 1, 2, 4, each doubling, e.g. step 3 saves 2.0; the camera
		// distance is saved as the raw progress 0 to 100.
		int scaleProgress = scaleSeekBar.getProgress();
		if (scaleProgress == 0) editor.putFloat("MapScale", 0.25f);
		if (scaleProgress == 1) editor.putFloat("MapScale", 0.5f);
		if (scaleProgress == 2) editor.putFloat("MapScale", 1.0f);
		if (scaleProgress == 3) editor.putFloat("MapScale", 2.0f);
		if (scaleProgress == 4) editor.putFloat("MapScale", 4.0f);
		editor.putInt("multitouchAutoCamDist", camDistSeekBar.getProgress());
		editor.commit();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		
		scaleSeekBar = new SeekBar(this);
		// A maximum of 4 gives the five steps that saveOptions maps to scales.
		scaleSeekBar.setMax(4);
		camDistSeekBar = new SeekBar(this);
		camDistSeekBar.setMax(100);
		
		camDistSeekBar.setPadding(30,30,30,30);
		scaleSeekBar.setPadding(30,30,30,30);
		
	    setContentView(R.layout.settings);		
		
	    Preference resetPref = findPreference("resetPref");
	    resetPref.setOnPreferenceClickListener(new ResetClickListener(this));
	    
	    Preference scalePref = findPreference("arScalePref");
	    scalePref.setOnPreferenceClickListener(new ArScaleClickListener(this));
	    
	    Preference autoCamDistPref = findPreference("autoCamDistPref");
	    autoCamDistPref.setOnPreferenceClickListener(new AutoCamClickListener(this));
	    
		// Only top-level entries are walked here; updateCategorySummaries descends into
		// categories.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
			Preference preference = getPreferenceScreen().getPreference(i);
			updateCategorySummaries(preference);
		}	    
	
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{		
		Dialog dialog;
		if (id == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Reset levels");
			builder.setMessage("Are you sure you want to reset\n all levels and cars?");
			
	        // Only the Reset button clears data; Cancel goes to its own listener.
	        builder.setPositiveButton("Reset", new ResetConfirmListener(this))
	        		.setNegativeButton("Cancel", new SettingsCancelListener(this));
	        dialog = builder.create();			
		}		
		
		else if (id == 1 || id == 2)
		{
			// Ids 1 and 2 share an OK button and differ in title and seek bar; the bar is the
			// dialog's own view, so its position is what saveOptions later reads.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
	        builder.setPositiveButton("OK", new SettingsResetListener(this));
	        if (id == 1)
	        {
	        	builder.setTitle("AR scene scale");
	        	builder.setView(scaleSeekBar);
	        }
	        
	        if (id == 2)
	        {
	        	builder.setTitle("Multitouch camera distance");
	        	builder.setView(camDistSeekBar);
	        }
	        
	        dialog = builder.create();			
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}	
	
	
    @Override
    protected void onPause() 
    {
      super.onPause();
      // The change listener is dropped here; summaries for the dialog keys are not refreshed while
      // paused.
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      // Saving on every pause is what stores the seek bar values.
      saveOptions();
    }
    

	@Override
	protected void onResume() 
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// Default 30 matches updateSummary.
		camDistSeekBar.setProgress((getSharedPreferences("Options", Context.MODE_PRIVATE)).getInt("multitouchAutoCamDist", 30));
		
		float scale = (getSharedPreferences("Options", Context.MODE_PRIVATE)).getFloat("MapScale", 1);
		// Exact float matches; a stored scale other than these five leaves the bar at its current
		// position.
		if (scale == 0.25f) scaleSeekBar.setProgress(0);
		if (scale == 0.50f) scaleSeekBar.setProgress(1);
		if (scale == 1.00f) scaleSeekBar.setProgress(2);
		if (scale == 2.00f) scaleSeekBar.setProgress(3);
		if (scale == 4.00f) scaleSeekBar.setProgress(4);
		
		AboutActivity.applyBackground(this);		

	}
	
	
	// On property change listener
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
		// Refreshes the summary of the one changed preference while the screen is resumed.
		updateSummary(findPreference(key));
		
	}
}
