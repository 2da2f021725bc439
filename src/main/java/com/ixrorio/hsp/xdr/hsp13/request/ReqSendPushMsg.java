/*
 * Request for a push message to a member: the header, memberNo, gameNo, osNo, the message string,
 * then param as a count and key/value string pairs.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReqSendPushMsg extends MashupRequest {

	public long memberNo;
	public int gameNo;
	public int osNo;
	public String message;
	public Map<String, String> param = new HashMap<String, String>();

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		out.writeLong(memberNo);
		out.writeInt(gameNo);
		out.writeInt(osNo);
		out.writeString(message);
		// The entries go out in HashMap iteration order, so the order of pairs on the wire is not
		// fixed.
		out.writeStringMap(param);
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		memberNo = in.readLong();
		gameNo = in.readInt();
		osNo = in.readInt();
		message = in.readString();
		in.readStringMap(param);
	}
}
