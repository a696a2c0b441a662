/*
 * Holds a one-element attribute array naming the platform gallery item background, for looking up
 * that styled attribute.
 */
package com.valnezo.physcar;

public final class GalleryAttrs
{
	public static final int [] galleryAttrs = 
	{
		/* 00 */ android.R.attr.galleryItemBackground
	};
}
