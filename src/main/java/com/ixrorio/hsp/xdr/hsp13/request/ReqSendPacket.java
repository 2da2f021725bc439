/*
 * Request that relays raw game data between two members: the header, two longs, gameNo and type as
 * ints, then the packet bytes as opaque data.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReqSendPacket extends MashupRequest {

	public long senderMemberNo;
	public long receiverMemberNo;
	public int gameNo;
	public int type;
	public List<Byte> packet = new ArrayList<Byte>();

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		out.writeLong(senderMemberNo);
		out.writeLong(receiverMemberNo);
		out.writeInt(gameNo);
		out.writeInt(type);
		// Written as a length and the bytes padded to 4; a 3-byte packet takes 4 + 3 + 1 = 8
		// bytes.
		out.writeByteList(packet);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		senderMemberNo = in.readLong();
		receiverMemberNo = in.readLong();
		gameNo = in.readInt();
		type = in.readInt();
		in.readByteList(packet);
	}
}
