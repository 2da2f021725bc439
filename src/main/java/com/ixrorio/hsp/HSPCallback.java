package com.ixrorio.hsp;

import java.util.Map;

/**
 * Callbacks through which the SDK hands results to the game.
 */
public final class HSPCallback {

	private HSPCallback() {
	}

	/** A result with named values, e.g. the advertising id. */
	public interface HSPResultWithMapCB {
		void onResult(HSPResult result, Map<String, Object> data);
	}

	/** A result alone, e.g. the outcome of a login. */
	public interface HSPResultCB {
		void onResult(HSPResult result);
	}
}
