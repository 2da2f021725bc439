/*
 * Reads the contacts provider through the ContentResolver of ResourceUtil.getContext() and answers
 * through a callback: loadContactsCount gives the row count of the contacts query, and
 * loadContacts gives a page built from the same query plus one phone query per contact. Both
 * report an SNS result with code 4103 when the query returns null or anything throws, and both
 * close their cursor only after the callback has returned.
 */
package com.ixrorio.hsp.util.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's address book (ContactsContract) on the caller's thread.
 */
public final class AddressBookUtil {
	private static final String TAG = "AddressBookUtil";

	public interface ContactsCountCB {
		void onResult(int count, HSPResult result);
	}

	public interface ContactsCB {
		void onResult(List<AddressBookPersonalInfo> contacts, HSPResult result);
	}

	private AddressBookUtil() {
	}

	public static void loadContactsCount(ContactsCountCB callback) {
		Cursor cursor = null;
		try {
			cursor = queryContacts();
			if (cursor == null) {
				callback.onResult(0, HSPResult.getResult("SNS", 4103, "The address book can not be read."));
				return;
			}
			callback.onResult(cursor.getCount(), HSPResult.getSuccessResult("SNS"));
		} catch (Exception e) {
			Log.e(TAG, "loadContactsCount failed", e);
			callback.onResult(0, HSPResult.getResult("SNS", 4103, e.toString()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads up to pageSize contacts from the (0-based) startIndex-th one, in contact id order, each
	 * with its phone numbers. A page past the end is empty.
	 */
	public static void loadContacts(int startIndex, int pageSize, ContactsCB callback) {
		Cursor cursor = null;
		try {
			cursor = queryContacts();
			if (cursor == null) {
				callback.onResult(null, HSPResult.getResult("SNS", 4103, "The address book can not be read."));
				return;
			}
			List<AddressBookPersonalInfo> contacts = new ArrayList<AddressBookPersonalInfo>();
			// A negative startIndex, or one at or past the row count, leaves hasRow false, so the
			// page is empty yet successful; with 10 contacts, startIndex 8 and pageSize 5, the
			// page holds the rows at 8 and 9.
			boolean hasRow = startIndex >= 0 && cursor.moveToPosition(startIndex);
			while (hasRow && contacts.size() < pageSize) {
				// Column 0 is _ID and column 1 is DISPLAY_NAME, following the projection order in
				// queryContacts.
				String contactId = cursor.getString(0);
				contacts.add(new AddressBookPersonalInfo(contactId, cursor.getString(1), loadPhoneNumbers(contactId)));
				hasRow = cursor.moveToNext();
			}
			callback.onResult(contacts, HSPResult.getSuccessResult("SNS"));
		} catch (Exception e) {
			Log.e(TAG, "loadContacts failed", e);
			// On failure the list is null, unlike the empty list returned for a page past the end.
			callback.onResult(null, HSPResult.getResult("SNS", 4103, e.toString()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sorting by _ID sets the order that startIndex counts in, so consecutive pages follow on from
	 * each other while the address book does not change.
	 */
	private static Cursor queryContacts() {
		return getResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts._ID + " ASC");
	}

	private static List<String> loadPhoneNumbers(String contactId) {
		List<String> numbers = new ArrayList<String>();
		// Runs one query per contact; a contact with no numbers, or a null cursor, gives an empty
		// list.
		Cursor cursor = getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}

	private static ContentResolver getResolver() {
		return ResourceUtil.getContext().getContentResolver();
	}
}
