package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

/** The first frame on a server-push connection: who listens, proven by the login ticket. */
public class ReqServerPushLogin extends XdrPacket {

	public long memberNo;
	public int gameNo;
	public String ticket;

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeLong(memberNo);
		out.writeInt(gameNo);
		out.writeString(ticket);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		memberNo = in.readLong();
		gameNo = in.readInt();
		ticket = in.readString();
	}
}
