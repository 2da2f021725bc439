package com.ixrorio.hsp.util;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main (UI) thread. */
public final class UiThreadUtil {

	private UiThreadUtil() {
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
