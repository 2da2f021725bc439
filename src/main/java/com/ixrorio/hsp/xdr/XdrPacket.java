package com.ixrorio.hsp.xdr;

import java.io.IOException;

/** A packet of the platform protocol: its fields in order, written and read as XDR. */
public abstract class XdrPacket {

	public abstract void write(XdrOutput out) throws IOException;

	public abstract void read(XdrInput in) throws IOException;
}
