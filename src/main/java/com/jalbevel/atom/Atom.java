package com.jalbevel.atom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Static entry points of the SDK. Every startAtom and startAtomForResult overload passes null for
 * the optional values it lacks. Each one ends in the full-argument version.
 */
public class Atom {

	public static final String VERSION = "1.5.1";

	/**
	 * 개입형 신청 완료 앱 - 참여자가 개입형 신청 완료 앱을 설치하여 개입형 신청을 완료한 경우 전송되는 
	 * 브로드 캐스트의 ACTION값 입니다.<br>
	 * 개입형 신청완료 앱으로부터 전송받은 값을 Atom 으로 유입한 APP에 전달하기 위해 사용합니다.
	 */
	public final static String ACTION_REWARD_RECEIVED = "com.jalbevel.atom.intent.action.REWARD_RECEIVED";
	
	/**
	 * Atom SDK를 초기화합니다. application 시작 시(Main Activity onCreate) 등에서 호출되어야 합니다.
	 * 
	 * @param ctx application context
	 */
	public static void init(Context ctx, String aid, MarketType marketCode, String AdcHash) {
		// Layout use defaults to false.
		init(ctx, aid, marketCode, AdcHash, false);
	}


	/**
	 * All initialisation work is delegated to AtomAd.
	 */
	public static void init(Context ctx, String aid, MarketType marketCode, String AdcHash, boolean isLayoutUse) {
		AtomAd.init(ctx, aid, marketCode, AdcHash, isLayoutUse);
	}

	/**
	 * 제품이 활성화되는 시점에 이 함수가 호출되어야 합니다.
	 * Atom SDK의 동작에 필요한 초기 설정 등을 수행합니다.
	 * Activity의 onResume() 메서드에서 호출되어야 합니다.
	 * 
	 * @param ctx Application context
	 */
	public static void resume(Context ctx) {
		AtomAd.resume(ctx);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param debug 디버깅 여부
	 */
	public static void startAtom(Activity motherActivity,  String userId, SexType sexType,
			AgeType ageType, boolean debug) {
		
		startAtom(motherActivity, userId, sexType, ageType, null, null, null, null, debug, null);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.	 
	 * @param debug 디버깅 여부
	 */
	public static void startAtom(Activity motherActivity,  String userId, SexType sexType,
			AgeType ageType, String pid, boolean debug) {
		
		startAtom(motherActivity, userId, sexType, ageType, pid, null, null, null, debug, null);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param debug 디버깅 여부
	 */
	public static void startAtom(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String auth_yn, String ne_game_no, String landing_type, boolean debug) {
		
		startAtom(motherActivity, userId, sexType, ageType, null, auth_yn, ne_game_no, landing_type, debug, null);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param debug 디버깅 여부
	 */
	public static void startAtom(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String pid, String auth_yn, String ne_game_no, String landing_type, boolean debug) {
		
		startAtom(motherActivity, userId, sexType, ageType, pid, auth_yn, ne_game_no, landing_type, debug, null);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param debug debug 디버깅 여부
	 * @param callbackEvent 광고삭제 닫기 버튼에 대해 재정의가 필요할 경우 호출됨.
	 */
	public static void startAtom(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			boolean debug, CallbackEvent callbackEvent) {
		
		startAtom(motherActivity, userId, sexType, ageType, null, null, null, null, debug, callbackEvent);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.
	 * @param debug debug 디버깅 여부
	 * @param callbackEvent 광고삭제 닫기 버튼에 대해 재정의가 필요할 경우 호출됨.
	 */
	public static void startAtom(Activity motherActivity, String userId, SexType sexType, AgeType ageType, String pid,
			boolean debug, CallbackEvent callbackEvent) {
		
		startAtom(motherActivity, userId, sexType, ageType, pid, null, null, null, debug, callbackEvent);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param debug 디버깅 여부
	 * @param callbackEvent 광고삭제 닫기 버튼에 대해 재정의가 필요할 경우 호출됨.
	 */
	public static void startAtom(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String auth_yn, String ne_game_no, String landing_type, boolean debug, CallbackEvent callbackEvent) {
		
		startAtom(motherActivity, userId, sexType, ageType, null, auth_yn, ne_game_no, landing_type, debug, callbackEvent);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param debug 디버깅 여부
	 * @param callbackEvent 광고삭제 닫기 버튼에 대해 재정의가 필요할 경우 호출됨.
	 */
	public static void startAtom(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String pid, String auth_yn, String ne_game_no, String landing_type, boolean debug, CallbackEvent callbackEvent) {
		
		// setAtomIntent throws before anything is started if userId is null or empty.
		Intent atomIntent = setAtomIntent(motherActivity, userId, sexType,
				ageType, pid, auth_yn, ne_game_no, landing_type, debug);
		
		// The callback is stored in a static field shared by all calls. Passing null keeps a
		// callback set by an earlier call rather than clearing it.
		if(callbackEvent != null) {
			AtomAd.callbackEvent = callbackEvent;
		}
		
		if(atomIntent != null) {
			motherActivity.startActivity(atomIntent);
		}
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param requestCode requestCode 해당 리퀘스트코드
	 * @param debug 디버깅 여부
	 */
	public static void startAtomForResult(Activity motherActivity, String userId, SexType sexType,
			AgeType ageType, int requestCode, boolean debug) {
		
		startAtomForResult(motherActivity, userId, sexType, ageType, null, null, null, null, requestCode, debug);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.
	 * @param requestCode 해당 리퀘스트코드
	 * @param debug 디버깅 여부
	 */
	public static void startAtomForResult(Activity motherActivity, String userId, SexType sexType,
			AgeType ageType, String pid, int requestCode, boolean debug) {
		
		startAtomForResult(motherActivity, userId, sexType, ageType, pid, null, null, null, requestCode, debug);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param requestCode 해당 리퀘스트코드
	 * @param debug 디버깅 여부
	 */
	public static void startAtomForResult(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String auth_yn, String ne_game_no, String landing_type, int requestCode, boolean debug) {
		
		startAtomForResult(motherActivity, userId, sexType, ageType, null, auth_yn, ne_game_no, landing_type, requestCode, debug);
	}

	/**
	 * 광고 시작에 필요한 파라미터를 이용하여 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param requestCode 해당 리퀘스트코드
	 * @param debug 디버깅 여부
	 */
	public static void startAtomForResult(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String pid, String auth_yn, String ne_game_no, String landing_type, int requestCode, boolean debug) {
		
		// This path never touches the stored callback. The result goes back to motherActivity
		// together with requestCode.
		Intent atomIntent = setAtomIntent(motherActivity, userId, sexType,
				ageType, pid, auth_yn, ne_game_no, landing_type, debug);
		
		if(atomIntent != null) {
			motherActivity.startActivityForResult(atomIntent, requestCode);
		}
	}

	/**
	 * 광고 시작에 필요한 파라미터를 삽입 후 Intent 를 반환한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티
	 * @param userId 게임의 사용자 계정
	 * @param sexType 사용자의 성별
	 * @param ageType 사용자의 나이
	 * @param pid pid Partner id. 부여받은 파트너 ID.
	 * @param auth_yn 본인인증결과값
	 * @param ne_game_no 본인인증체인정보
	 * @param landing_type show_ad 광고 랜딩처리 방식에 대한 파라미터
	 * @param debug 디버깅 여부
	 * @return Intent 다양한 액티비티에서 공통적으로 인텐트를 반환하기 위해 사용된다.
	 */
	public static Intent setAtomIntent(Activity motherActivity, String userId, SexType sexType, AgeType ageType,
			String pid, String auth_yn, String ne_game_no, String landing_type, boolean debug) {
		
		// An empty string is rejected just like null. Both throw NullPointerException, not
		// IllegalArgumentException.
		if(TextUtils.isEmpty(userId)) {
			throw new NullPointerException("ATOM : 사용자 아이디는 필수 사항입니다.");
		}
		
		// Create intent to start atom sdk main activity which is AtomAd.java
		Intent atomIntent = new Intent(motherActivity, AtomAd.class);
		// Put required params
		atomIntent.putExtra("uid", userId);
		atomIntent.putExtra("sex_type", sexType);
		atomIntent.putExtra("age_type", ageType);
		atomIntent.putExtra("debug", debug);
		
		// Put optional params
		atomIntent.putExtra("pid", pid);
		// Optional extras are stored even when null. The receiving side then reads null for any
		// value the caller omitted.
		atomIntent.putExtra("auth_yn", auth_yn);
		atomIntent.putExtra("ne_game_no", ne_game_no);
		atomIntent.putExtra("landing_type", landing_type);
		
		return atomIntent;
	}
	
	/**
	 * 샵 시작에 필요한 파라미터를 이용하여 샵 광고를 호출한다.
	 * 
	 * @param motherActivity 광고 결과값을 받을 액티비티.
	 * @param userId 게임의 사용자 계정
	 * @param debug 디버깅 여부
	 */
	public static void startShop(Activity motherActivity, String userId, boolean debug) {
		
		// Same rule as for ads: an empty or null userId throws before the activity is started.
		if(TextUtils.isEmpty(userId)) {
			throw new NullPointerException("SHOP : 사용자 아이디는 필수 사항입니다.");
		}
		
		// Create intent to start shop mob activity
		Intent intent = new Intent(motherActivity, ShopMob.class);
		// Put required params
		intent.putExtra("uid", userId);
		intent.putExtra("debug", debug);
		
		motherActivity.startActivity(intent);
	}

	/**
	 * 사용자 키를 반환
	 * 
	 * @return 사용자키 반환. 사용자키는 광고 랜딩 이후 광고 안내 페이지에서 다운로드 시 필요한 파라미터입니다.
	 */
	public static String getUserKey() {
		// Returns the shared static value as it currently stands.
		return Consts.ATOM_USER_KEY;
	}

	/**
	 * 구글 광고 아이디를 반환
	 *
	 * @return 광고 아이디
	 */
	public static String getAdId() {
		// This value is only replaced when AdIDTask obtains a non-null ID. Until then it holds
		// whatever Consts starts with.
		return Consts.ATOM_ADVERTISING_ID;
	}
	
	/**
	 * Each constant carries one fixed code string, and getCode returns that string rather than the
	 * constant name.
	 */
	public enum SexType {
		MALE("COM0070001"), FEMALE("COM0070002");
		
		private final String code;
		SexType(String code) {
			this.code = code;
		}
		public String getCode(){
			return code;
		}
	}
	
	public enum AgeType {
		TEENAGER("COM0060001"), TWENTIES("COM0060002"), THIRTIES("COM0060003"), FORTIES_OVER("COM0060004");
		
		private final String code;
		AgeType(String code) {
			this.code = code;
		}
		public String getCode(){
			return code;
		}
	}
	
	/**
	 * Market codes follow the same pattern: one fixed string per constant, returned by getCode.
	 */
	public enum MarketType {
		GOOGLE("COM0140001"), APPLE("COM0140002"), SK("COM0140003"), LG("COM0140004"), KT("COM0140005"), NAVER("COM0140006");

		private final String code;
		MarketType(String code) {
			this.code = code;
		}
		public String getCode(){
			return code;
		}
	}

}
