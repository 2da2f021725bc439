package com.ixrorio.hsp.ui;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.view.DevicePossessionWebView;
import com.ixrorio.hsp.ui.view.HSPWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of HSP screens: name -> class built with (HSPUiUri), plus default parameters in
 * "k=v&k=v" form. A screen whose page lies in the launching info under its own name (the
 * supports.terms.* pages) gets that address as its weburl.
 */
public class HSPUiFactory {

	private static final Map<String, String[]> sUiMap = new HashMap<String, String[]>();

	static {
		String webView = HSPWebView.class.getName();
		registerUiUri("webview", webView);
		registerUiUri("auth.welcome", webView);
		registerUiUri("device.possession.view", DevicePossessionWebView.class.getName());
		registerUiUri("profile.myprofile.photopick", "com.ixrorio.hsp.ui.view.PhotoPickView");
		registerUiUri("supports.terms.ixrorio", webView);
		registerUiUri("supports.terms.personal.collection", webView);
		registerUiUri("supports.terms.ixrorio.personal.providing", webView);
		registerUiUri("supports.terms.personal.providing", webView);
	}

	public static void registerUiUri(String name, String className) {
		registerUiUri(name, className, null);
	}

	public static synchronized void registerUiUri(String name, String className, String defaultParams) {
		sUiMap.put(name, new String[] { className, defaultParams });
	}

	/** A new HSPUiUri on every call, or null for a name nobody registered. */
	public static synchronized HSPUiUri getUiUri(String name) {
		String[] entry = sUiMap.get(name);
		if (entry == null) {
			return null;
		}
		HSPUiUri uri = new HSPUiUri(name, entry[0]);
		String webUrl = LncInfoManager.get(name);
		if (webUrl != null) {
			uri.setParameter("weburl", webUrl);
		}
		if (entry[1] != null) {
			for (String pair : entry[1].split("&")) {
				int idx = pair.indexOf('=');
				if (idx > 0) {
					uri.setParameter(pair.substring(0, idx), pair.substring(idx + 1));
				}
			}
		}
		return uri;
	}
}
