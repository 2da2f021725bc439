package com.ixrorio.hsp.util;

import java.util.Arrays;
import java.util.List;

/**
 * The platform region the device's country belongs to: Korea, one of the regions served
 * apart (Japan, China, Taiwan), or Global for every other country.
 */
public final class HSPLocaleUtil {

	private static final List<String> SEPARATE_REGIONS = Arrays.asList("JP", "CN", "TW");

	private HSPLocaleUtil() {
	}

	public static boolean isKorea() {
		return "KR".equalsIgnoreCase(LocaleUtil.getCountry());
	}

	public static boolean isGlobal() {
		return !isKorea() && !SEPARATE_REGIONS.contains(LocaleUtil.getCountry().toUpperCase());
	}
}
