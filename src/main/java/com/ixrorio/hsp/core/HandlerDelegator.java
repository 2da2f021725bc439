/*
 * The HTTP and packet clients use this to deliver results; the handler's class alone decides the
 * thread.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * Hands a result to its handler: on the UI thread for the Ui handlers, at once for the others.
 */
public final class HandlerDelegator {

	private HandlerDelegator() {
	}

	public static void delegateEventHolder(HSPHttpResHandler handler, Object context, HSPResult result) {
		// Results without an HTTP exchange report status 0 and no body.
		delegateEventHolder(handler, context, result, 0, null);
	}

	public static void delegateEventHolder(final HSPHttpResHandler handler, final Object context,
			final HSPResult result, final int statusCode, final Object param) {
		// A null handler drops the result silently.
		if (handler == null) {
			return;
		}
		Runnable call = new Runnable() {
			public void run() {
				handler.onReceive(context, result, statusCode, param);
			}
		};
		if (handler instanceof HSPUiHttpResHandler) {
			UiThreadUtil.runOnUiThread(call);
		} else {
			// Plain handlers run on the calling thread, which for the clients' requests is a pool
			// thread, so they must not touch views.
			call.run();
		}
	}

	public static void delegateEventHolder(final HSPResHandler handler, final Object context,
			final HSPResult result, final byte[] resData) {
		if (handler == null) {
			return;
		}
		Runnable call = new Runnable() {
			public void run() {
				handler.onReceive(context, result, resData);
			}
		};
		if (handler instanceof HSPUiResHandler) {
			UiThreadUtil.runOnUiThread(call);
		} else {
			call.run();
		}
	}
}
