package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import java.io.IOException;

/** Receives the game packets the server pushes (called on the reader thread). */
public abstract class ServerPushPacketHSP13ResponseHandler extends ServerPushService.ServerPushResponseHandler {

	public abstract void receivePacket(AnsServerPushPacket packet);

	@Override
	String getPacketName() {
		return "AnsServerPushPacket";
	}

	@Override
	void handle(XdrInput in) throws IOException {
		AnsServerPushPacket packet = new AnsServerPushPacket();
		packet.read(in);
		receivePacket(packet);
	}
}
