/*
 * Serializes one pushed 1:1 message as three longs (message, sender and receiver numbers), then
 * the content type and two strings. read must take the fields in exactly the order write emits
 * them.
 */
package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

/** A 1:1 message as the server pushes it (member numbers flat, no admin game numbers). */
public class ServerPushMsgInfo extends XdrPacket {

	public long messageNo;
	public long senderMemberNo;
	public long receiverMemberNo;
	public byte messageContentType;
	public String messageContent;
	public String timestamp;

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeLong(messageNo);
		out.writeLong(senderMemberNo);
		out.writeLong(receiverMemberNo);
		// The byte goes out widened to an int, and read casts it back. For example, 5 goes out as
		// int 5 and comes back as byte 5.
		out.writeInt(messageContentType);
		out.writeString(messageContent);
		out.writeString(timestamp);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		messageNo = in.readLong();
		senderMemberNo = in.readLong();
		receiverMemberNo = in.readLong();
		messageContentType = (byte) in.readInt();
		messageContent = in.readString();
		timestamp = in.readString();
	}
}
