/*
 * Adds a banner ad view to the activity's adsContainer layout and starts loading an ad into it.
 * Any exception during setup is logged, not thrown to the caller.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public final class AdsInitializer {
	public static void init(final Activity context) {
		Log.d("rrr","Initializing ads");
		try {
			final AdView adView = new AdView(context, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			// The cast requires the activity's layout to hold adsContainer as a LinearLayout; if
			// it is absent, addView throws on null and the catch logs it.
			final LinearLayout adsContainer = (LinearLayout) (context.findViewById(R.id.adsContainer));
			adsContainer.addView(adView);
			final AdRequest request = new AdRequest();
			request.a();
			adView.loadAd(request);
		} catch(final Exception e){
			Log.e("rrr","Initializing ads error",e);
		}
	}
}
