package com.jalbevel.atom;

public interface CallbackEvent {
	/**
	 * Atom CallBack Method
	 */
	void callbackMethod(int eventType, String message);
}
