// Stand-in for the ad service's banner size: it fetches nothing.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
