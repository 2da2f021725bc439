/*
 * Common request header written before every request body: two ints, a long, the ticket as a
 * length-prefixed padded string, then transactionId.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

/** The header of every request: who asks (with the login ticket) and the transaction number. */
public class ReqHeader extends XdrPacket {

	public int version;
	public int gameNo;
	public long memberNo;
	public String ticket;
	public int transactionId;

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeInt(version);
		out.writeInt(gameNo);
		out.writeLong(memberNo);
		// A null ticket is written as an empty string, so after a round trip it reads back as ""
		// rather than null.
		out.writeString(ticket);
		out.writeInt(transactionId);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		version = in.readInt();
		gameNo = in.readInt();
		memberNo = in.readLong();
		ticket = in.readString();
		transactionId = in.readInt();
	}
}
