package com.ixrorio.hsp.xdr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes XDR into a byte array: big-endian int (4 bytes) and hyper (8 bytes); a byte as an int;
 * a string or opaque as its length and bytes, padded with zeros to a multiple of 4; a list or map
 * as its count and then its elements.
 */
public class XdrOutput extends DataOutputStream {

	public XdrOutput() {
		super(new ByteArrayOutputStream());
	}

	public byte[] toByteArray() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}

	public void writeString(String value) throws IOException {
		writeOpaque(value == null ? new byte[0] : value.getBytes("UTF-8"));
	}

	public void writeOpaque(byte[] value) throws IOException {
		writeInt(value.length);
		write(value);
		write(new byte[(4 - value.length % 4) % 4]);
	}

	public void writeByteList(List<Byte> list) throws IOException {
		byte[] value = new byte[list.size()];
		for (int i = 0; i < value.length; i++) {
			value[i] = list.get(i);
		}
		writeOpaque(value);
	}

	public void writeLongList(List<Long> list) throws IOException {
		writeInt(list.size());
		for (Long value : list) {
			writeLong(value);
		}
	}

	public void writePacketList(List<? extends XdrPacket> list) throws IOException {
		writeInt(list.size());
		for (XdrPacket value : list) {
			value.write(this);
		}
	}

	public void writeStringMap(Map<String, String> map) throws IOException {
		writeInt(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			writeString(entry.getKey());
			writeString(entry.getValue());
		}
	}

	public void writeLongStringMap(Map<Long, String> map) throws IOException {
		writeInt(map.size());
		for (Map.Entry<Long, String> entry : map.entrySet()) {
			writeLong(entry.getKey());
			writeString(entry.getValue());
		}
	}
}
