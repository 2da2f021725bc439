package com.ixrorio.hsp.util;

import android.content.Context;

/**
 * Facts about the hosting app.
 */
public class AppUtil {

	/** The app's label from its manifest. */
	public static String getDefaultAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}
}
