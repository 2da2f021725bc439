package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer carrying a page of received messages as a count-prefixed list of MsgInfo, present only
 * after a status-0 header.
 */
public class AnsGetReceivedMsgs extends MashupAnswer {

	public List<MsgInfo> msgList = new ArrayList<MsgInfo>();

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		if (header.status == 0) {
			out.writePacketList(msgList);
		}
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		if (header.status == 0) {
			// readPacketList creates each MsgInfo through its no-argument constructor and appends
			// it to msgList.
			in.readPacketList(msgList, MsgInfo.class);
		}
	}
}
