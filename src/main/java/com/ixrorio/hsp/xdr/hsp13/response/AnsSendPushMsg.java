/*
 * Answer to a push request; it is just the header.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;

public class AnsSendPushMsg extends MashupAnswer {

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
	}
}
