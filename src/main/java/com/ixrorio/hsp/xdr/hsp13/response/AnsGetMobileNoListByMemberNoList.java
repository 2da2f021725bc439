/*
 * Answer that maps member numbers to mobile numbers; after the header, the map body is present
 * only when the status is 0.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AnsGetMobileNoListByMemberNoList extends MashupAnswer {

	public Map<Long, String> mobileNoMap = new HashMap<Long, String>();

	@Override
	public void write(XdrOutput out) throws IOException {
		header.write(out);
		// On a non-zero status, write omits the map and read leaves mobileNoMap as it was.
		if (header.status == 0) {
			out.writeLongStringMap(mobileNoMap);
		}
	}

	@Override
	public void read(XdrInput in) throws IOException {
		header.read(in);
		if (header.status == 0) {
			in.readLongStringMap(mobileNoMap);
		}
	}
}
