/*
 * Bridges a Unity game to the Atom library: Unity passes plain ints and strings, which this
 * singleton maps to Atom enum types before calling Atom.init and Atom.startAtom. startAtom also
 * stores a scene name and a method name, which the shared mCallbackEvent reads later to route Atom
 * events back into Unity through UnitySendMessage. confirmAJC hands a one-shot server confirmation
 * to ConfirmAJC and only logs its outcome.
 */
package com.jalbevel.atom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AtomUnity {
	/**
	 * Every constructor call sets this, so a direct new AtomUnity() replaces the instance that
	 * getInstance returns.
	 */
	static AtomUnity INSTANCE = null;

	/**
	 * Market codes sent from Unity; getMarketType maps them, and any unknown value falls back to
	 * GOOGLE.
	 */
	private final int MARKET_TYPE_GOOGLE = 0;
	private final int MARKET_TYPE_SK = 1;
	private final int MARKET_TYPE_LG = 2;
	private final int MARKET_TYPE_KT = 3;
	private final int MARKET_TYPE_NAVER = 4;
	private final int MARKET_TYPE_IOS = 5;

	/**
	 * Sex codes 0 and 1; getSexType returns null for any other value.
	 */
	private final int SEX_TYPE_MFALE = 0;
	private final int SEX_TYPE_FEMALE = 1;

	/**
	 * Age codes 0 to 3; getAgeType returns null for any other value.
	 */
	private final int AGE_TYPE_TEENAGER = 0;
	private final int AGE_TYPE_TWENTIES = 1;
	private final int AGE_TYPE_THIRTIES = 2;
	private final int AGE_TYPE_FROTIES_OVER = 3;

	/**
	 * Events of this type go to the scene and method stored by startAtom; every other type goes to
	 * the fixed AtomObject listener as TestEvent.
	 */
	private final int CALLBACK_AD = 1;

	private final String TAG = "Atom";

	private final String UNITY_LISTENER_ATOM = "AtomObject";
	/**
	 * Empty until startAtom runs; while either one is empty, type 1 events are dropped without a
	 * message.
	 */
	private String UNITY_LISTENER_SCENE = "";
	private String UNITY_CALLBACK_METHOD = "";

	public AtomUnity() {
		INSTANCE = this;
	}

	public static AtomUnity getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AtomUnity();
		}
		return INSTANCE;
	}

	/**
	 * Example: 5 yields APPLE, while 6 or -1 hit the default and yield GOOGLE, so this never
	 * returns null.
	 */
	private Atom.MarketType getMarketType(int type) {
		Atom.MarketType marketType = null;
		switch (type) {
		case MARKET_TYPE_GOOGLE:
			marketType = Atom.MarketType.GOOGLE;
			break;
		case MARKET_TYPE_KT:
			marketType = Atom.MarketType.KT;
			break;
		case MARKET_TYPE_LG:
			marketType = Atom.MarketType.LG;
			break;
		case MARKET_TYPE_NAVER:
			marketType = Atom.MarketType.NAVER;
			break;
		case MARKET_TYPE_IOS:
			marketType = Atom.MarketType.APPLE;
			break;
		case MARKET_TYPE_SK:
			marketType = Atom.MarketType.SK;
			break;
		default:
			marketType = Atom.MarketType.GOOGLE;
			break;
		}
		return marketType;
	}

	/**
	 * The null returned for an unknown code is passed on to Atom.startAtom unchanged.
	 */
	private Atom.SexType getSexType(int sexType) {
		Atom.SexType type = null;
		switch (sexType) {
		case SEX_TYPE_MFALE:
			type = Atom.SexType.MALE;
			break;
		case SEX_TYPE_FEMALE:
			type = Atom.SexType.FEMALE;
			break;
		}
		return type;
	}

	private Atom.AgeType getAgeType(int ageType) {
		Atom.AgeType type = null;
		switch (ageType) {
		case AGE_TYPE_TEENAGER:
			type = Atom.AgeType.TEENAGER;
			break;
		case AGE_TYPE_TWENTIES:
			type = Atom.AgeType.TWENTIES;
			break;
		case AGE_TYPE_THIRTIES:
			type = Atom.AgeType.THIRTIES;
			break;
		case AGE_TYPE_FROTIES_OVER:
			type = Atom.AgeType.FORTIES_OVER;
			break;
		}
		return type;
	}

	/**
	 * Delegates with isLayoutUse set to false.
	 */
	public void initAtom(String adcName, String adcCode, String hashCode,
			int marketType, Context context) {
		initAtom(adcName, adcCode, hashCode, marketType, false, context);
	}

	public void initAtom(String adcName, String adcCode, String hashCode,
			int marketType, boolean isLayoutUse, Context context) {
		// The ChargeItem carries adcCode as aid and hashCode as adcHash; adcName is logged but not
		// passed to Atom.init.
		ChargeItem item = new ChargeItem(adcName, adcCode, hashCode);
		Log.d(TAG, "initAtom adcName = " + adcName + " adcCode = " + item.aid
				+ " hashCode = " + item.adcHash + " marketType = "
				+ getMarketType(marketType));
		Atom.MarketType type = getMarketType(marketType);
		Atom.init(context, item.aid, type, item.adcHash, isLayoutUse);
	}

	public void startAtom(String userId, int sexType, int ageType,
			boolean isTest, String sceneName, String callbackName,
			Activity activity) {
		// Passes null for auth_yn, ne_game_no and the landing type.
		startAtom(userId, sexType, ageType, null, null, null, isTest,
				sceneName, callbackName, activity);
	}

	public void startAtom(String userId, int sexType, int ageType,
			String auth_yn, String ne_game_no, String langding_type, boolean isTest,
			String sceneName, String callbackName, Activity activity) {
		Log.d(TAG, "startAtom userId = " + userId + " sexType = "
				+ getSexType(sexType) + " ageType = " + getAgeType(ageType)
				+ " isTest = " + isTest + " sceneName = " + sceneName
				+ " callbackName = " + callbackName);
		// Stored before Atom.startAtom so the routing names are in place before Atom is started; a
		// later startAtom overwrites them.
		UNITY_LISTENER_SCENE = sceneName;
		UNITY_CALLBACK_METHOD = callbackName;
		// A NullPointerException from this call is printed and swallowed, so the Unity caller gets
		// no signal.
		try {
			Atom.startAtom(activity, userId, getSexType(sexType),
					getAgeType(ageType), auth_yn, ne_game_no, langding_type, isTest,
					mCallbackEvent);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handler only logs the results; nothing is reported back to Unity.
	 */
	public void confirmAJC(Context context, String pb_id, String rapKey) {
		ConfirmAJC confrimAJC = new ConfirmAJC(context, pb_id, rapKey);
		confrimAJC.execute(new ConfirmAJCHandler() {
			@Override
			public void onFailed(String responseCode, String msg) {
				Log.e(TAG, "onFailed");
				Log.e(TAG, "responseCode : " + responseCode + ", msg : " + msg);
			}

			@Override
			public void onError(Throwable e) {
				Log.e(TAG, "onError");
				Log.e(TAG, "arg : " + e.getMessage());
			}

			@Override
			public void onCompleted() {
				Log.i(TAG, "onCompleted");
			}
		});
	}

	/**
	 * One listener is shared by all startAtom calls; it reads the scene and method fields when
	 * each event arrives, not at registration.
	 */
	private CallbackEvent mCallbackEvent = new CallbackEvent() {
		@Override
		public void callbackMethod(int eventType, String message) {
			Log.d(TAG, "callbackEvent arg0 : " + eventType + " arg1 : " + message);
			switch (eventType) {
			case CALLBACK_AD:
				if (!TextUtils.isEmpty(UNITY_LISTENER_SCENE)
						&& !TextUtils.isEmpty(UNITY_CALLBACK_METHOD))
					UnityPlayer.UnitySendMessage(UNITY_LISTENER_SCENE,
							UNITY_CALLBACK_METHOD, message);
				break;

			default:
				UnityPlayer.UnitySendMessage(UNITY_LISTENER_ATOM, "TestEvent",
						message);
				break;
			}
		}
	};
}
