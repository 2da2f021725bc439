/*
 * Encodes a stored message field by field: the message number, sender and receiver as nested
 * MemberInfo longs, the type, content and timestamp, then the two admin game numbers as ints. Read
 * mirrors write in the same order, so any field change has to be made in both.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;

import java.io.IOException;

/** A stored 1:1 message; timestamp is yyyyMMddHHmmss, an admin game number 0 means no admin. */
public class MsgInfo extends XdrPacket {

	public long messageNo;
	public MemberInfo sender = new MemberInfo();
	public MemberInfo receiver = new MemberInfo();
	public byte messageContentType;
	public String messageContent;
	public String timestamp;
	public int senderAdminGameNo;
	public int receiverAdminGameNo;

	@Override
	public void write(XdrOutput out) throws IOException {
		out.writeLong(messageNo);
		sender.write(out);
		receiver.write(out);
		// The byte type takes a full 4-byte int on the wire and is cast back to byte on read.
		out.writeInt(messageContentType);
		out.writeString(messageContent);
		// Stored as a string rather than a number; CalendarUtil.convertString14ToDate can turn it
		// into a Date.
		out.writeString(timestamp);
		out.writeInt(senderAdminGameNo);
		out.writeInt(receiverAdminGameNo);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		messageNo = in.readLong();
		sender.read(in);
		receiver.read(in);
		messageContentType = (byte) in.readInt();
		messageContent = in.readString();
		timestamp = in.readString();
		senderAdminGameNo = in.readInt();
		receiverAdminGameNo = in.readInt();
	}
}
