/*
 * Answer to a sent message that echoes the stored MsgInfo, whose fields follow the header only
 * when the status is 0.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;

public class AnsSendMsg extends MashupAnswer {

	public MsgInfo msg = new MsgInfo();

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		if (header.status == 0) {
			msg.write(out);
		}
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		if (header.status == 0) {
			msg.read(in);
		}
	}
}
