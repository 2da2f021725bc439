package com.ixrorio.hsp.util;

import java.util.Locale;

/** The device's language and country (ISO codes). */
public final class LocaleUtil {

	private LocaleUtil() {
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
