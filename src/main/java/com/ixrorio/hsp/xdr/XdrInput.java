/*
 * Decodes the XDR layout that XdrOutput writes from a byte array: ints and longs come straight
 * from DataInputStream, and the variable-length forms go through readCount. Lists and maps are
 * appended to the collection the caller passes, which is not cleared first.
 */
package com.ixrorio.hsp.xdr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Reads what XdrOutput writes. A count or length larger than the data left is an error. */
public class XdrInput extends DataInputStream {

	public XdrInput(byte[] data) {
		super(new ByteArrayInputStream(data));
	}

	public String readString() throws IOException {
		return new String(readOpaque(), "UTF-8");
	}

	public byte[] readOpaque() throws IOException {
		byte[] value = new byte[readCount()];
		readFully(value);
		// Skips the zero padding up to the next multiple of 4: a length of 5 skips 3 bytes and a
		// length of 8 skips none.
		skipBytes((4 - value.length % 4) % 4);
		return value;
	}

	public void readByteList(List<Byte> list) throws IOException {
		for (byte value : readOpaque()) {
			list.add(value);
		}
	}

	public void readLongList(List<Long> list) throws IOException {
		for (int i = readCount(); i > 0; i--) {
			list.add(readLong());
		}
	}

	/**
	 * Each element is made through its no-argument constructor and then reads itself; a reflection
	 * failure is rethrown as IOException.
	 */
	public <T extends XdrPacket> void readPacketList(List<T> list, Class<T> type) throws IOException {
		for (int i = readCount(); i > 0; i--) {
			try {
				T value = type.getDeclaredConstructor().newInstance();
				value.read(this);
				list.add(value);
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
		}
	}

	public void readStringMap(Map<String, String> map) throws IOException {
		for (int i = readCount(); i > 0; i--) {
			map.put(readString(), readString());
		}
	}

	public void readLongStringMap(Map<Long, String> map) throws IOException {
		for (int i = readCount(); i > 0; i--) {
			map.put(readLong(), readString());
		}
	}

	private int readCount() throws IOException {
		int count = readInt();
		// Checking against the unread bytes makes a corrupt or negative count fail before an array
		// or a loop of that size is set up.
		if (count < 0 || count > available()) {
			throw new IOException("bad count " + count);
		}
		return count;
	}
}
