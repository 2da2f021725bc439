package com.jalbevel.atom;

/**
 * The reward SDK's log: passes to android.util.Log, taking a null message as "null".
 */
final class Log {

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}
}
