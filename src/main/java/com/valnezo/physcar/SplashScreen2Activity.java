/*
 * Plays a chained splash: the image animation runs first, its end starts the text animation, whose
 * end starts both exit animations, and the end of the image exit opens the main menu. The activity
 * listens to all four animations and tells them apart by reference, so each must stay in its
 * field. Tapping the splash view opens the menu at once, and the back key does nothing.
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

public class SplashScreen2Activity extends Activity implements OnClickListener, AnimationListener
{
	Animation splashImageAnim;
	Animation splashTextAnim;
	Animation splashTextExitAnim;
	private Animation splashExitAnim;
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		if (animation == splashImageAnim)
		{
			findViewById(R.id.SplashScreenText).startAnimation(splashTextAnim);
			// The text becomes visible only as its animation starts.
			findViewById(R.id.SplashScreenText).setVisibility(View.VISIBLE);
		}
		
		if (animation == splashTextAnim)
		{

			findViewById(R.id.SplashScreenImage).startAnimation(splashExitAnim);
			findViewById(R.id.SplashScreenText).startAnimation(splashTextExitAnim);
		}
		
		// Only the image exit's end opens the menu; the text exit's end matches no branch.
		if (animation == splashExitAnim)
		{
			Intent i = new Intent(this, MenuMainActivity.class);
			startActivity(i);
			// The same animation is used for both the entering and the leaving screen.
			overridePendingTransition(R.anim.splash_enter, R.anim.splash_enter);
		}
	}

	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	public void onAnimationStart(Animation animation) 
	{
		
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// Consumes the back key so the splash cannot be left that way.
		return;		
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.SplashScreen)
		{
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
		setContentView(R.layout.splash2);

		findViewById(R.id.SplashScreen).setOnClickListener(this);
	    splashImageAnim = AnimationUtils.loadAnimation(this, R.anim.splash2);
	    splashImageAnim.setRepeatCount(0);
	    findViewById(R.id.SplashScreenImage).startAnimation(splashImageAnim);
	    splashImageAnim.setAnimationListener(this);
	    // Fill-after keeps each animation's last frame, so the image and text stay where their
	    // animation leaves them between steps.
	    splashImageAnim.setFillAfter(true);
	    
	    splashTextAnim = AnimationUtils.loadAnimation(this, R.anim.splash2text);
	    splashTextAnim.setRepeatCount(0);
	    splashTextAnim.setFillAfter(true);
	    splashTextAnim.setAnimationListener(this);
	    
	    splashExitAnim = AnimationUtils.loadAnimation(this, R.anim.splash2exit);
	    splashExitAnim.setRepeatCount(0);
	    splashExitAnim.setFillAfter(true);
	    splashExitAnim.setAnimationListener(this);
	    		
	    
	    splashTextExitAnim = AnimationUtils.loadAnimation(this, R.anim.splash2text_xit);
	    splashTextExitAnim.setRepeatCount(0);
	    splashTextExitAnim.setFillAfter(true);
	    splashTextExitAnim.setAnimationListener(this);	    		
	}
	
    @Override
    protected void onPause() 
    {
      super.onPause();
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
	}	
}
