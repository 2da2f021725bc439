/*
 * Request for a page of a member's received messages: the header, then two 8-byte longs (receiver
 * and first message number), then the int count, written and read in that order.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;

public class ReqGetReceivedMsgs extends MashupRequest {

	public long receiverMemberNo;
	public long beginMessageNo;
	public int count;

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		out.writeLong(receiverMemberNo);
		out.writeLong(beginMessageNo);
		out.writeInt(count);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		receiverMemberNo = in.readLong();
		beginMessageNo = in.readLong();
		count = in.readInt();
	}
}
