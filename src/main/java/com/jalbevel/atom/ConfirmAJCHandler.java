/*
 * Receives the ConfirmAJC outcome: success, server-reported failure, or an exception.
 */
package com.jalbevel.atom;

public interface ConfirmAJCHandler {
	public void onCompleted();
	public void onFailed(String responseCode, String msg);
	public void onError(Throwable e);
}
