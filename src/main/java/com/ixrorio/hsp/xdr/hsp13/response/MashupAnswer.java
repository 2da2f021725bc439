package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrPacket;

/** An answer of the mashup server. Its body follows the header only when the status is 0. */
public abstract class MashupAnswer extends XdrPacket {

	public AnsHeader header = new AnsHeader();
}
