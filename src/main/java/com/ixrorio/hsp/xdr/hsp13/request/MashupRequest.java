package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.XdrPacket;

/** A request to the mashup server; it goes out under its class name. */
public abstract class MashupRequest extends XdrPacket {

	public ReqHeader header = new ReqHeader();
}
