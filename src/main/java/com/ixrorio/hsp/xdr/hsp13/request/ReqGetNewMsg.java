/*
 * Request for a member's new-message count: the header followed by memberNo as an 8-byte long,
 * read in the same order.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;

public class ReqGetNewMsg extends MashupRequest {

	public long memberNo;

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		out.writeLong(memberNo);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		memberNo = in.readLong();
	}
}
