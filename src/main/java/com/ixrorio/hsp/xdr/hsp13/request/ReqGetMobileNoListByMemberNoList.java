/*
 * Request for the mobile numbers of several members of one game: the header, then gameNo as an
 * int, then memberNoList as a count followed by 8-byte longs, read back in the same order.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReqGetMobileNoListByMemberNoList extends MashupRequest {

	public int gameNo;
	public List<Long> memberNoList = new ArrayList<Long>();

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		out.writeInt(gameNo);
		out.writeLongList(memberNoList);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		gameNo = in.readInt();
		in.readLongList(memberNoList);
	}
}
