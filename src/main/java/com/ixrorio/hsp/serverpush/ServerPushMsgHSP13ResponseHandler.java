/*
 * Decodes pushed 1:1 messages: the reader thread calls handle with the frame past its name, and
 * receivePacket gets the AnsServerPushMsg.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;

import java.io.IOException;

/** Receives the 1:1 messages the server pushes (called on the reader thread). */
public abstract class ServerPushMsgHSP13ResponseHandler extends ServerPushService.ServerPushResponseHandler {

	public abstract void receivePacket(AnsServerPushMsg packet);

	@Override
	String getPacketName() {
		// The key in the handler map, matched against each frame's name.
		return "AnsServerPushMsg";
	}

	@Override
	void handle(XdrInput in) throws IOException {
		AnsServerPushMsg packet = new AnsServerPushMsg();
		packet.read(in);
		receivePacket(packet);
	}
}
