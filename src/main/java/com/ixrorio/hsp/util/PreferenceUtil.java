/*
 * Reads and writes two private SharedPreferences files: one named by the package name of the
 * context from ResourceUtil.getContext(), one named by the game number HSPCore holds, so the
 * second needs HSPCore set up first.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's preferences: one file named after the package (the "WithPackg"/"WithPackageNm"
 * forms) and one named after the game number.
 */
public final class PreferenceUtil {

	private PreferenceUtil() {
	}

	public static SharedPreferences getPreferencesWithPackageNm(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferencesWithGameNo() {
		return ResourceUtil.getContext().getSharedPreferences(
				String.valueOf(HSPCore.getInstance().getGameNo()), Context.MODE_PRIVATE);
	}

	public static void savePreference(SharedPreferences pref, String key, String value) {
		// commit() writes to storage synchronously, so the value is on disk when this returns, at
		// the cost of blocking the calling thread.
		pref.edit().putString(key, value).commit();
	}

	public static void savePreferenceWithPackg(String key, String value) {
		savePreference(getPreferencesWithPackageNm(ResourceUtil.getContext()), key, value);
	}

	public static void savePreferenceWithPackg(String key, boolean value) {
		getPreferencesWithPackageNm(ResourceUtil.getContext()).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValPreferenceWithPackg(String key) {
		// A missing key reads as false here and as the empty string in the String getter, so
		// absent and explicitly stored defaults look the same.
		return getPreferencesWithPackageNm(ResourceUtil.getContext()).getBoolean(key, false);
	}

	public static String getStringValPreferenceWithPackg(String key) {
		return getPreferencesWithPackageNm(ResourceUtil.getContext()).getString(key, "");
	}
}
