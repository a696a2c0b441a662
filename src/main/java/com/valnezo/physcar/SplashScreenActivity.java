/*
 * Plays one splash animation, then opens the second splash screen. isActive is set true in
 * onResume and false in onPause or when the splash is tapped, and it gates that step, so a paused
 * or skipped splash does not launch the next screen when its animation ends. Tapping goes straight
 * to the main menu.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

public class SplashScreenActivity extends Activity implements OnClickListener, AnimationListener
{
	private boolean isActive;
	Animation splashAnim;
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		if (isActive)
		{
			Intent i = new Intent(this, SplashScreen2Activity.class);
			startActivity(i);
		}
	}

	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	public void onAnimationStart(Animation animation) 
	{
		
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.SplashScreen)
		{
			// Cleared before leaving so the animation's end does not also open the second splash.
			this.isActive = false;
			Intent i = new Intent(this, MenuMainActivity.class);
			startActivity(i);
		}		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		findViewById(R.id.SplashScreen).setOnClickListener(this);
	    splashAnim = AnimationUtils.loadAnimation(this, R.anim.splash1);
	    splashAnim.setRepeatCount(0);
	    findViewById(R.id.SplashScreenImage).startAnimation(splashAnim);
	    splashAnim.setAnimationListener(this);
	}
	
	
    @Override
    protected void onPause() 
    {
      super.onPause();
      // Cleared on pause so an animation ending in the background starts nothing.
      this.isActive = false;
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
		this.isActive = true;
	}
}
