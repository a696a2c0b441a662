// Stand-in for the ad service's banner view: a grey box that shows "Ad" once loaded, it fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	/**
	 * publisherId is ignored in this stub, whereas the real banner view uses it to request ads.
	 */
	public AdView(final Activity activity, final AdSize size, final String publisherId) {
		super(activity);
		final float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.width * density));
		setMinHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.GRAY);
		setTextColor(Color.WHITE);
	}

	public void loadAd(final AdRequest request) {
		setText("Ad");
	}
}
