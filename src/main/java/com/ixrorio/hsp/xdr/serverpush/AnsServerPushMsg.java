package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

/** Server push: a 1:1 message has arrived for the connected member. */
public class AnsServerPushMsg extends XdrPacket {

	public ServerPushMsgInfo info = new ServerPushMsgInfo();

	@Override
	public void write(XdrOutput out) throws IOException {
		info.write(out);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		info.read(in);
	}
}
