package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

/** The header of every answer: status 0 is OK, any other is the server's error code. */
public class AnsHeader extends XdrPacket {

	public int status;
	public int transactionId;

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeInt(status);
		out.writeInt(transactionId);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		status = in.readInt();
		transactionId = in.readInt();
	}
}
