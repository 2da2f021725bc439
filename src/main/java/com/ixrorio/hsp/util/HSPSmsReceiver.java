/*
 * Watches incoming SMS broadcasts for a message from one of three fixed sender numbers, pulls an
 * all-digit code out of square brackets, and forwards it to the handler given at construction. The
 * handler and activity are stored in static fields, so the most recently constructed receiver's
 * handler serves every instance. Each broadcast's PDUs are checked in order. Only the first
 * message from a matching sender is parsed; the rest are ignored. Any exception during parsing is
 * caught and logged, so a bad broadcast never reaches the handler.
 */
package com.ixrorio.hsp.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.ixrorio.hsp.webclient.hsp.GetPaycoSmsAuthInfoHandler;

public final class HSPSmsReceiver extends BroadcastReceiver {

	private static final String TAG = "HSPSmsReceiver";
	private static final String smsPrefix = "[";
	private static final String smsPostfix = "]";
	private static final String cscenter_phonenumber = "15990000";
	private static final String cscenter_phonenumber2 = "15990001";
	private static final String developer_phonenumber = "01000000000"; // 개발기기용번호
	/**
	 * Static, so constructing a new receiver replaces the handler for all existing ones too.
	 */
	private static GetPaycoSmsAuthInfoHandler mPaycoSmsAuthInfoHandler;
	private static Activity mActivity = null;
	final SmsManager sms = SmsManager.getDefault();

	public HSPSmsReceiver(Activity act, GetPaycoSmsAuthInfoHandler smsAuthInfoHandler) {
		mActivity = act;
		
		mPaycoSmsAuthInfoHandler = smsAuthInfoHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		android.util.Log.i(TAG, "SmsReceiver onReceive");
		try {
			if (bundle != null) {
				// The "pdus" extra carries one raw byte array per message part; if it is absent
				// the resulting NullPointerException is caught and logged below.
				Object[] pdusObj = (Object[])bundle.get("pdus");
				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
					String senderNum = currentMessage.getDisplayOriginatingAddress();
					String message = currentMessage.getDisplayMessageBody();
					android.util.Log.i(TAG, "senderNum: " + senderNum);
					// Sender must match one of the constants exactly as a string; formatted
					// numbers with dashes or a country prefix would not match.
					if (senderNum.equals(cscenter_phonenumber) || senderNum.equals(cscenter_phonenumber2) || senderNum.equals(developer_phonenumber)) {
						String authCode = parseAuthCode(message);
						if (mPaycoSmsAuthInfoHandler != null) {
							// authCode is "" when no bracketed digit token was found, and it is
							// still forwarded.
							mPaycoSmsAuthInfoHandler.sendResultToWeb(authCode);
						}
						// Stops after the first matching sender, so later PDUs in the same
						// broadcast are not examined.
						break;
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "Exception smsReceiver" + e);
		}
	}

	// paycoAuth 인증 sms 파싱: 대괄호 안의 숫자만으로 된 첫 단어를 반환
	private static String parseAuthCode(String smsMessage) {
		String parsedString = smsMessage;
		if (parsedString.contains(smsPrefix) && parsedString.contains(smsPostfix)) {
			// Scans bracket pairs left to right. For "[ab] code [1234]", "ab" is rejected, the
			// string is cut to " code [1234]", and the next pass returns "1234".
			// TextUtils.isDigitsOnly is true for an empty string, so "[]" yields "".
			while (parsedString.indexOf(smsPrefix) > -1) {
				int startIndex = parsedString.indexOf(smsPrefix) + smsPrefix.length();
				int endIndex = parsedString.indexOf(smsPostfix, startIndex);
				// An opening bracket with no closing one after it ends the scan, and the method
				// returns "".
				if (endIndex < 0) {
					break;
				}
				String tmpString = parsedString.substring(startIndex, endIndex);
				if (TextUtils.isDigitsOnly(tmpString)) {
					return tmpString.trim();
				}
				// Drops everything up to and including the closing bracket; the bracket is one
				// character, so endIndex plus the prefix length lands just past it.
				parsedString = parsedString.substring(smsPrefix.length() + endIndex, parsedString.length());
			}
		}
		return "";
	}
}
