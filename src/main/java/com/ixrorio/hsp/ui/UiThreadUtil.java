package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main (UI) thread: at once when already on it, else posted. */
public final class UiThreadUtil {

	private UiThreadUtil() {
	}

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
