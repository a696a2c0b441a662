/*
 * Sizes a background image to the container's measured width with a 4:3 height, and shifts it up
 * by an amount that grows with how much wider than 4:3 the container is. It then unregisters
 * itself, so it acts once after the container has been laid out.
 */
package com.valnezo.physcar;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

final class BackgroundScaler implements OnGlobalLayoutListener {
	
		private final ImageView imgBG;
		private final FrameLayout container;
		
		BackgroundScaler(ImageView imgBG, FrameLayout container)
		{
			this.imgBG = imgBG;
			this.container = container;
		}
    	
		public final void onGlobalLayout() 
    	{
    		// Background image scaling
    		imgBG.setScaleType(ScaleType.FIT_XY);
    		float ratio = ((float)container.getMeasuredWidth()) / ((float)(container.getMeasuredHeight()));
    		// Height is three quarters of the width, e.g. a 1280 wide container gives a 960 tall
    		// image.
    		FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(container.getMeasuredWidth(), (int)(((float)container.getMeasuredWidth()) * 0.75f), Gravity.TOP);
    		// Example: a 1280x720 container has ratio 1.778, so the top margin is -(int)(0.444 *
    		// 60) = -26; at exactly 4:3 the margin is 0.
    		ivLayoutParams.setMargins(0, -(int)((ratio - 1.333333333f) * 60), 0, 0);
    		imgBG.setLayoutParams(ivLayoutParams);    		
    		ViewTreeObserver obs = container.getViewTreeObserver();
    		// Setting new layout params causes another layout pass, and removing the listener here
    		// stops that pass from running this again.
    		obs.removeGlobalOnLayoutListener(this);
    	}
}
