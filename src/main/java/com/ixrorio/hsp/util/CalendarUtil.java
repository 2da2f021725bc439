package com.ixrorio.hsp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the platform writes them: 14 digits, yyyyMMddHHmmss, in local time. */
public final class CalendarUtil {

	private static final String FORMAT_14 = "yyyyMMddHHmmss";

	private CalendarUtil() {
	}

	/** The date a String14 names, or null when it is not one. */
	public static Date convertString14ToDate(String date14) {
		if (date14 == null || date14.length() != FORMAT_14.length()) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_14, Locale.US);
		format.setLenient(false);
		try {
			return format.parse(date14);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getCurrentDateTimeString14() {
		return new SimpleDateFormat(FORMAT_14, Locale.US).format(new Date());
	}
}
