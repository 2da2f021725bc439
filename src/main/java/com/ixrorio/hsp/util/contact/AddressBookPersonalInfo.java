package com.ixrorio.hsp.util.contact;

import java.util.List;

/**
 * One contact of the device's address book. The uniqueKey is the contact id of the device.
 */
public class AddressBookPersonalInfo {
	private final String mUniqueKey;
	private final String mName;
	private final List<String> mPhoneNumbers;

	public AddressBookPersonalInfo(String uniqueKey, String name, List<String> phoneNumbers) {
		mUniqueKey = uniqueKey;
		mName = name;
		mPhoneNumbers = phoneNumbers;
	}

	public String getUniqueKey() {
		return mUniqueKey;
	}

	public String getName() {
		return mName;
	}

	public List<String> getPhoneNumbers() {
		return mPhoneNumbers;
	}

	@Override
	public String toString() {
		return mUniqueKey + ":" + mName + mPhoneNumbers;
	}
}
