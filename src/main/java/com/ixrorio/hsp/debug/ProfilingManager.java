/*
 * Keeps start times by name in one map, guarded by the class lock.
 */
package com.ixrorio.hsp.debug;

import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Measures named spans of time and logs how long each took. */
public final class ProfilingManager {

	private static final String TAG = "ProfilingManager";
	private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

	private ProfilingManager() {
	}

	public static synchronized void startTimeMeasure(String name) {
		// Starting a name again overwrites its earlier start.
		sStartTimes.put(name, System.currentTimeMillis());
	}

	public static synchronized void endTimeMeasure(String name) {
		// Removing the start means each start is logged once; an end with no matching start logs
		// nothing.
		Long start = sStartTimes.remove(name);
		if (start != null) {
			Log.d(TAG, name + " : " + (System.currentTimeMillis() - start) + "ms");
		}
	}
}
