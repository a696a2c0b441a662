/*
 * Shows the about screen full screen without a title bar. Two link texts get Linkify applied, and
 * four texts get the shared typeface. applyBackground is a static helper that HowToPlayActivity
 * also uses. It attaches a BackgroundScaler for the background image and the main container as a
 * global layout listener. It runs from onResume, so it is repeated on every resume.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnezo.util.FontLoader;

public class AboutActivity extends Activity {
	
	/**
	 * Expects the current layout to contain backgroundDeska and mainContainer; the casts assume an
	 * ImageView and a FrameLayout.
	 */
	static void applyBackground(Activity activity) {
		ImageView deska = (ImageView) activity.findViewById(R.id.backgroundDeska);
		FrameLayout main = (FrameLayout) activity.findViewById(R.id.mainContainer);
		ViewTreeObserver vto = main.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new BackgroundScaler(deska,main));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.about);
        
        Linkify.addLinks((TextView) findViewById(R.id.aboutLink), Linkify.ALL);
        Linkify.addLinks((TextView) findViewById(R.id.aboutLink2), Linkify.ALL);
        
        ((TextView) findViewById(R.id.about1)).setTypeface(FontLoader.getTypeface(this));
        ((TextView) findViewById(R.id.about2)).setTypeface(FontLoader.getTypeface(this));
        ((TextView) findViewById(R.id.about3)).setTypeface(FontLoader.getTypeface(this));
        ((TextView) findViewById(R.id.about4)).setTypeface(FontLoader.getTypeface(this));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        applyBackground(this);
    }
    
}
