package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/** Receives the answer of an HTTP request: its result, the HTTP status and the decoded body. */
public interface HSPHttpResHandler {
	void onReceive(Object context, HSPResult result, int statusCode, Object param);
}
