/*
 * Request that sends a 1:1 message: the header, sender and receiver as longs, the content type,
 * then the content as a padded UTF-8 string.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;

public class ReqSendMsg extends MashupRequest {

	public long senderMemberNo;
	public long receiverMemberNo;
	public byte messageContentType;
	public String messageContent;

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		out.writeLong(senderMemberNo);
		out.writeLong(receiverMemberNo);
		// The byte widens to a 4-byte int on the wire, and read narrows it back with a cast.
		out.writeInt(messageContentType);
		out.writeString(messageContent);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		senderMemberNo = in.readLong();
		receiverMemberNo = in.readLong();
		messageContentType = (byte) in.readInt();
		messageContent = in.readString();
	}
}
