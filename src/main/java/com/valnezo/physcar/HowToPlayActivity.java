/*
 * Builds the seven tutorial pages in code and shows them in a Gallery. Each page is a vertical
 * LinearLayout with a title, an HTML body, an optional image and, except on the last page, a
 * "slide to continue" hint. The pages go into the pages list, and the Gallery gets a
 * HowToPlayAdapter built with this activity. Onscreen text comes from string resources, found by
 * offset from howto1_title.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.util.FontLoader;

import java.util.ArrayList;

public class HowToPlayActivity extends Activity {
	
	ArrayList pages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.howto);
        Gallery gal = ((Gallery)findViewById(R.id.howtoGallery));
        
        pages = new ArrayList();
        // Holds one entry per page, k = 0 to 6. A 0 means no image, because the check below only
        // adds an image for ids greater than 0.
        int[] icons = {R.drawable.howto_car, 0, R.drawable.gototest2, R.drawable.virtual_pads, R.drawable.leftright, R.drawable.sensors, 0};
        // Any exception ends the loop early, and the pages already added stay in the list.
        try {
        for (int k=0;k<=6;k++) {
        	
	        LinearLayout ll = new LinearLayout(this);
	        ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        ll.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	        
	        TextView tv = new TextView(this);
	        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        // Title and body strings must have adjacent ids in pairs: page k uses howto1_title +
	        // 2k for the title and + 2k + 1 for the body. For k = 3 that is +6 and +7.
	        tv.setText(getResources().getString(R.string.howto1_title + (k<<1)));
	        tv.setTextColor(Color.WHITE);
	        tv.setTextSize(32);
	        tv.setPadding(10,5,10,10);
	        
	        ll.addView(tv);
	    
	        tv.setTypeface(FontLoader.getTypeface(this));
	        
	        tv.setTextColor(Color.argb(255, 149, 192, 61));
	        tv.setShadowLayer(4, 0,0, Color.BLACK);
	    	
	    	
	        TextView details = new TextView(this);
	        details.setText(Html.fromHtml(getResources().getString(R.string.howto1_title + (k<<1)+1)));
	        details.setTextColor(Color.WHITE);
	        details.setPadding(20,5,20,0);
	        ll.addView(details);
	        
	        if (k==6) {
	        	details.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        }
	        
	        // Page 1 adds two HTML texts side by side in a horizontal row; both have weight 1, so
	        // they share the width equally.
	        if (k==1) {
	        	LinearLayout ll34 = new LinearLayout(this);
	        	ll34.setOrientation(LinearLayout.HORIZONTAL);
	        	TextView tv3 = new TextView(this);
				tv3.setText(Html.fromHtml(getResources().getString(R.string.howtoARVR1)));
				tv3.setTextColor(Color.WHITE);
				tv3.setPadding(10,0,10,5);
				ll34.addView(tv3);
				LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
			            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				tvparams.weight = 1.0f;
			    tv3.setLayoutParams(tvparams); 
				TextView tv4 = new TextView(this);
				tv4.setText(Html.fromHtml(getResources().getString(R.string.howtoARVR2)));
				tv4.setTextColor(Color.WHITE);
				tv4.setPadding(10,0,10,5);
				LinearLayout.LayoutParams tvparams2 = new LinearLayout.LayoutParams(
			            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				tvparams2.weight = 1.0f;
			    tv4.setLayoutParams(tvparams2); 
				ll34.addView(tv4);
				ll.addView(ll34);
			} 
	        
			if (icons[k]>0) {
		        	ImageView iv = new ImageView(this);
		        	iv.setImageDrawable(getResources().getDrawable(icons[k]));
		        	LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(
				            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					ivparams.weight = 1.0f;
		        	iv.setLayoutParams(ivparams);
		        	iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		        	ll.addView(iv);
			}
	        
	        // The last page (k = 6) has no slide hint and has its body text centred instead.
	        if (k<6) {
	        	LinearLayout instr = new LinearLayout(this);
	        	instr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		        instr.setOrientation(LinearLayout.VERTICAL);
		        instr.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		        ll.addView(instr);
		        
		        
		        TextView slideText = new TextView(this);
		        slideText.setText(getResources().getString(R.string.howto1_title + (k<<1)+1));
		        slideText.setTextColor(Color.argb(128, 255, 255, 255));
		        slideText.setTextSize(10);
		        slideText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		        slideText.setText(" >> slide to continue >> ");
		        ll.addView(slideText);
			}
	        
	        pages.add(ll);
        }
        } catch (Exception e) {
        	
        }
        
        // Pages that are not selected are drawn at half opacity, and the Gallery starts on page 0.
        gal.setUnselectedAlpha(0.5f);
    	gal.setFadingEdgeLength(10);
        
    	HowToPlayAdapter menuAdapter = new HowToPlayAdapter(this);
    	
        gal.setAdapter(menuAdapter);
    	gal.setSelection(0);
    	gal.setAnimationDuration(3000);
    	gal.setSpacing(200);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AboutActivity.applyBackground(this);
    }
    
}
