package com.jalbevel.atom;

public interface CallbackEvent {
	/**
	 * Atom CallBack Method
	 */
	void callbackMethod(int arg0, String arg1);
}
