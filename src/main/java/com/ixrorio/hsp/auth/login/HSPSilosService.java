package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCallback;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Hands the outcome of a login to the game (its login callback, on the UI thread) and
 * releases the login lock.
 */
public final class HSPSilosService {

	private static final String TAG = "HSPSilosService";

	private static volatile HSPCallback.HSPResultCB sLoginCB = null;

	private HSPSilosService() {
	}

	/** The game's callback for the outcome of each login or mapping. */
	public static void setLoginCB(HSPCallback.HSPResultCB callback) {
		sLoginCB = callback;
	}

	/** Reports a login's outcome; null (no outcome yet) does nothing. */
	public static void setLoginResult(HSPResult result) {
		if (result == null) {
			return;
		}
		Log.i(TAG, "setLoginResult : " + result);
		HSPInternalState.unlock();

		final HSPCallback.HSPResultCB callback = sLoginCB;
		if (callback != null) {
			UiThreadUtil.runOnUiThread(new Runnable() {
				public void run() {
					callback.onResult(result);
				}
			});
		}
	}
}
