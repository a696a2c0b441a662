// Stand-in for the ad service's request: it fetches nothing.
package com.google.ads;

public final class AdRequest {
	public AdRequest() {
	}

	/** Called on the request before loadAd; the stand-in has nothing to set. */
	public void a() {
	}
}
