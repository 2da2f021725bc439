package com.ixrorio.hsp.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class AndroidVersionUtil {

	/** API 11 (Honeycomb) or later. */
	public static boolean isHoneyCombAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
