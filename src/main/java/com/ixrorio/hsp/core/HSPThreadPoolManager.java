package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's background work on a shared pool. */
public final class HSPThreadPoolManager {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private HSPThreadPoolManager() {
	}

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
