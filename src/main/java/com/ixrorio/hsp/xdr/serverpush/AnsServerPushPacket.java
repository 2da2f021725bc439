/*
 * Carries one game packet pushed to the connected member: game number, type, the sending member's
 * number and the raw bytes. The other side must read the four fields in the same order that write
 * sends them.
 */
package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Server push: a game packet another member sent to the connected member. */
public class AnsServerPushPacket extends XdrPacket {

	public int gameNo;
	public int type;
	public long sourceMemberNo;
	public List<Byte> packet = new ArrayList<Byte>();

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeInt(gameNo);
		out.writeInt(type);
		out.writeLong(sourceMemberNo);
		out.writeByteList(packet);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		gameNo = in.readInt();
		type = in.readInt();
		sourceMemberNo = in.readLong();
		in.readByteList(packet);
	}
}
