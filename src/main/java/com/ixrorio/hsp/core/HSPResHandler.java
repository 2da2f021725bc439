package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/** Receives the answer of a packet request: its result and the answer's bytes. */
public interface HSPResHandler {
	void onReceive(Object context, HSPResult result, byte[] resData);
}
