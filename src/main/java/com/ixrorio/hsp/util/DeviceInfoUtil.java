package com.ixrorio.hsp.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's identity and line number.
 */
public final class DeviceInfoUtil {
	private static final String TAG = "DeviceInfoUtil";

	private DeviceInfoUtil() {
	}

	/**
	 * The device id: Settings.Secure.ANDROID_ID, set once per device (and user).
	 */
	public static String getUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device's line 1 number in E.164 form (e.g. "+821012345678"), taking the SIM's country for
	 * a number written in national form. Null when the device reports no number.
	 */
	public static String getPhoneNumberE164(Context context) {
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String number;
		try {
			number = telManager.getLine1Number();
		} catch (SecurityException e) {
			Log.w(TAG, "getLine1Number is not permitted: " + e.getMessage());
			return null;
		}
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		if (number.startsWith("+")) {
			return PhoneNumberUtils.normalizeNumber(number);
		}
		String countryIso = telManager.getSimCountryIso();
		if (TextUtils.isEmpty(countryIso)) {
			countryIso = Locale.getDefault().getCountry();
		}
		return PhoneNumberUtils.formatNumberToE164(number, countryIso.toUpperCase(Locale.US));
	}
}
