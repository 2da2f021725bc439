package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to show an HSP screen: the screen's name, the class that builds it and its
 * parameters. Each getUiUri call gives a new instance, and the launcher hands that very instance
 * to the screen and to the close listeners.
 */
public class HSPUiUri {

	public static class HSPUiUriParameterKey {
		public static final String FORCE_CLOSEVIEW_EVENT = "_forceCloseViewEvent";
	}

	private final String mName;
	private final String mClassName;
	private final Map<String, String> mParameters = new HashMap<String, String>();

	HSPUiUri(String name, String className) {
		mName = name;
		mClassName = className;
	}

	String getClassName() {
		return mClassName;
	}

	public synchronized void setParameter(String key, String value) {
		mParameters.put(key, value);
	}

	public synchronized String getParameter(String key) {
		return mParameters.get(key);
	}

	/** Names the screen only: parameters such as weburl may carry tokens. */
	@Override
	public String toString() {
		return "HSPUiUri[" + mName + "]";
	}
}
