package com.valnezo.util;

import android.app.Activity;
import android.graphics.Typeface;

public final class FontLoader {
	/**
	 * Cached Typeface for speed up Typeface.createFromAsset();
	 */
	private static Typeface cachedTypeface;

	/**
	 * Select font, if font already loaded returned cached instance
	 * */
	public static Typeface getTypeface(Activity activity) {
		// The first caller's assets load the font; later calls ignore the activity argument.
		if (cachedTypeface == null) {
			cachedTypeface = Typeface.createFromAsset(
					activity.getAssets(),
					"fonts/airstream.ttf");
		}
		return cachedTypeface;
	}
}
