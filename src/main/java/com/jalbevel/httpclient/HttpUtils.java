package com.jalbevel.httpclient;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

	/**
	 * Splits a form body such as "a=1&b=2" into a map. Each pair is split at its first "=", so
	 * values may hold "=" themselves; nothing is URL-decoded. Null gives an empty map.
	 */
	public static Map<String, String> deserializeFormParam(String formParam) {

		Map<String, String> params = new HashMap<String, String>();
		if (formParam == null) {
			return params;
		}

		for (String pair : formParam.split("&")) {

			int index = pair.indexOf('=');
			if (index > 0) {
				params.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}

		return params;
	}
}
