package com.ixrorio.hsp.core;

/**
 * Locked while a login request waits for its result; HSPSilosService.setLoginResult releases it.
 */
public final class HSPInternalState {

	private static volatile boolean sLock = false;

	private HSPInternalState() {
	}

	public static boolean isLock() {
		return sLock;
	}

	public static void lock() {
		sLock = true;
	}

	public static void unlock() {
		sLock = false;
	}
}
