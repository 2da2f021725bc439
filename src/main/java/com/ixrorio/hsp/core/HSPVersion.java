/*
 * Gives the fixed SDK version string from a constant.
 */
package com.ixrorio.hsp.core;

/** The SDK's version. */
public final class HSPVersion {

	private static final String HSP_VERSION = "1.0.0";

	private HSPVersion() {
	}

	public static String getHSPVersion() {
		return HSP_VERSION;
	}
}
