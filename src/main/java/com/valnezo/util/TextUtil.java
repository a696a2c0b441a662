/*
 * String helpers for minutes:seconds formatting and for parsing space-separated vectors.
 */
package com.valnezo.util;

import javax.vecmath.Vector3f;

public final class TextUtil {
	
	public static String formatTime(float seconds) {
		// Example: 125.7 gives "02:05".
		return (seconds / 60 < 10 ? "0" : "") + Integer.toString(((int)seconds / 60)) + ":" + (seconds % 60 < 10 ? "0" : "") + Integer.toString(((int)seconds % 60));
	}
	
	public static Vector3f parseVector(String s) {
		String[] parsed = s.split(" ");
		// Anything other than exactly three parts separated by single spaces gives a zero vector,
		// and non-numeric parts throw NumberFormatException.
		if (parsed.length != 3) {
			return new Vector3f(0,0,0);
		}
		return new Vector3f(Float.parseFloat(parsed[0]), Float.parseFloat(parsed[1]), Float.parseFloat(parsed[2]));
	}

}
