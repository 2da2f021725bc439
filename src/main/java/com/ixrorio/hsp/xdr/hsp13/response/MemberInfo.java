/*
 * Member reference nested in messages, encoded as a single 8-byte memberNo.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

public class MemberInfo extends XdrPacket {

	public long memberNo;

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeLong(memberNo);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		memberNo = in.readLong();
	}
}
