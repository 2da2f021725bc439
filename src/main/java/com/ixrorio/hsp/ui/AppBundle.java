package com.ixrorio.hsp.ui;

import java.util.concurrent.ConcurrentHashMap;

/** Values the SDK's parts hand each other in memory, by key; setting null removes the key. */
public final class AppBundle {

	private static final ConcurrentHashMap<String, Object> sBundle = new ConcurrentHashMap<String, Object>();

	private AppBundle() {
	}

	public static void setBundle(String key, Object value) {
		if (value == null) {
			sBundle.remove(key);
		} else {
			sBundle.put(key, value);
		}
	}

	public static Object getBundle(String key) {
		return sBundle.get(key);
	}

	public static boolean containsKey(String key) {
		return sBundle.containsKey(key);
	}

	public static void removeBundle(String key) {
		sBundle.remove(key);
	}
}
