package com.ixrorio.hsp.auth.lnc;

import java.util.HashMap;
import java.util.Map;

/**
 * The launching info loaded at start: every server address and IdP setting by key.
 * Keys read here: hspLoginUrl, hspMappingUrl, toastLoginUrl, checkAuthUrl, reAuthUrl,
 * devicePossessionUrl, mappingMobileNoUrl, termsWebviewUrl, idpClientId and, per IdP,
 * idp.&lt;name&gt;.id / .clientId / .secret.
 */
public final class LncInfoManager {

	private static volatile Map<String, String> sLaunchingInfo = null;

	private LncInfoManager() {
	}

	/** The launching info, null until it has been loaded. */
	public static Map<String, String> getLaunchingInfoMap() {
		return sLaunchingInfo;
	}

	public static void setLaunchingInfoMap(Map<String, String> info) {
		sLaunchingInfo = info;
	}

	/** The launching info's value under key, null until it has been loaded. */
	public static String get(String key) {
		Map<String, String> info = sLaunchingInfo;
		return (info == null) ? null : info.get(key);
	}

	private static String getOrEmpty(String key) {
		String value = get(key);
		return (value == null) ? "" : value;
	}

	public static String getCheckAuthUrl() {
		return get("checkAuthUrl");
	}

	public static String getReAuthUrl() {
		return getOrEmpty("reAuthUrl");
	}

	public static String getDevicePossessionUrl() {
		return get("devicePossessionUrl");
	}

	public static String getMappingMobileNoUrl() {
		return get("mappingMobileNoUrl");
	}

	public static String getTermsWebviewUrl() {
		return get("termsWebviewUrl");
	}

	public static String getIdpClientId() {
		return getOrEmpty("idpClientId");
	}

	/** The game's registration at the IdP, or null if the launching info names none. */
	public static LncIdpInfo getIdpInfo(String idpSn) {
		String id = get("idp." + idpSn + ".id");
		if (id == null) {
			return null;
		}
		return new LncIdpInfo(id, get("idp." + idpSn + ".clientId"), get("idp." + idpSn + ".secret"));
	}

	/** The login servers' addresses (toastLoginUrl, hspLoginUrl, hspMappingUrl), null until loaded. */
	public static Map<String, Object> getLoginUrlMap() {
		if (sLaunchingInfo == null) {
			return null;
		}
		Map<String, Object> urls = new HashMap<String, Object>();
		urls.put("toastLoginUrl", get("toastLoginUrl"));
		urls.put("hspLoginUrl", get("hspLoginUrl"));
		urls.put("hspMappingUrl", get("hspMappingUrl"));
		return urls;
	}
}
