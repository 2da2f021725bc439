/*
 * Holds shared constants and static state for the package: request parameter names, server
 * endpoints, response codes and key-status codes. It also holds mutable static fields that other
 * classes write and read at run time. getUUIDfromAccount derives the user key that ConfirmAJC
 * sends.
 */
package com.jalbevel.atom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

class Consts {

    /**
     * 개발모드의 결과값 (테스트모드의 값들 입니다) - True : 개발모드 - False : 결제모드 (배포용)
     */
    public static boolean DEBUG_YN = false;

    // =============== AID 값입니다 ====================

    static String ATOM_AID;

    /**
     * SP에 저장될 키값 (SharedPrefrencs)
     */
    static final String SP_NAME = "atom_lib_sp";

    // 광고 이름
    static final String PARAM_AD_NAME = "ad_name";
    // 광고 참여 타입
    public static final String PARAM_AD_JOIN_TYPE = "ad_join_type";
    // 광고 참여 시간
    public static final String PARAM_AD_JOIN_TIME = "ad_join_time";

    /**
     * RAP_KEY값
     */
    static String ATOM_RAP_KEY;

    /*
     * Atom System
     */
    static final String ATOM_MAIN_URL = "http://rewards.sample-host.example/ad/main.rap";
    /**
     * These share one host; ATOM_MOBILE_URI is that host without the scheme.
     */
    static final String ATOM_ADVIEW_URL = "http://rewards.sample-host.example/ad/adView.rap";
    static final String ATOM_MOBILE_HOST = "http://rewards.sample-host.example";
    static final String ATOM_MOBILE_URI = "rewards.sample-host.example";

    /**
     * IF HOST 주소
     */
    static final String IF_HOST = "http://rewards.sample-host.example:6703";
    /**
     * CIF HOST 주소
     */
    static final String CIF_HOST = "http://rewards.sample-host.example:6704";

    /**
     * Each endpoint appends a path to IF_HOST or CIF_HOST; ConfirmAJC posts to APP_AJC_SEND_URL.
     */
    static final String AJC_SEND_URL = IF_HOST + "/imapp/cmplRewardInfo.rap";
    static final String APP_AJC_SEND_URL = IF_HOST + "/imapp/cmplRewardApp.rap";
    static final String GET_REWARD_URL = CIF_HOST + "/imapp/getRewardClient.rap";
    static final String REWARD_ACK_URL = CIF_HOST + "/imapp/registRewardInfo.rap";

    /**
     * 유저를 구별하기 위한 유니크 값
     */
    static final String PARAM_UID = "uid";
    /**
     * 캠패인을 구분하기 위한 유니크값 (광고번호)
     */
    static final String PARAM_PID = "pid";
    /**
     * 기기 별 유니크값 (IMEI 번호)
     */
    static final String PARAM_IMEI = "imei";

    /**
     * 파라미터 데이터를 결정하는 값
     */
    static final String PARAM_AID = "aid";
    static final String PARAM_MRKT_TYPE = "mrkt_type";
    static final String PARAM_RID = "rid";

    /**
     * 암호화되어 전송하는 파라미터명
     */
    static final String PARAM_DATA = "data";
    /**
     * RAP API 버전 명
     */
    static final String PARAM_LIB_VERSION = "v";

    static final String PARAM_DEBUG = "debug_yn";

    // 성별 타입
    static final String PARAM_SEX_TYPE = "sex_type";

    // 나이 타입
    static final String PARAM_AGE_TYPE = "age_type";

    /* 리워드 앱 상태 */
    static final int REWARD_APP_STATE_DEFAULT = 0;
    static final int REWARD_APP_STATE_INSTALL = 1;
    static final int REWARD_APP_STATE_RUN = 2;

    /* 리워드 앱 타입 */
    static final int REWARD_APP_TYPE_INSTALL = 0;
    static final int REWARD_APP_TYPE_RUN = 1;

    /**
     * Field names inside the encrypted data string that ConfirmAJC builds.
     */
    static final String PARAM_USER_KEY = "user_key";
    static final String PARAM_PKG_NAME = "package_name";
    static final String PARAM_KEY_STAT = "key_stat";
    static final String PARAM_AD_ID = "adid";

    static final String PARAM_REWARD_SEQUENCE = "rwd_seq";
    static final String PARAM_REWARD_ITEM_SIZE = "rwd_size";

    static final String PARAM_RWD_STAT = "rwd_stat";
    static final String PARAM_JOIN_YN = "join_yn";
    static final String PARAM_INSTALLED_TIME = "installed_time";
    static final String PARAM_AUTH_YN = "auth_yn";
    static final String PARAM_LADING_TYPE = "landing_type";
    static final String PARAM_NE_GAME_NO = "ne_game_no";
    static final String PARAM_USER_PHONE_NUMBER = "user_phone_number";
    static final String PARAM_SP_YN = "sp_yn";

    /**
     * 요청에 대한 결과값
     */
    static final String PARAM_RESPONSE_CODE = "response_code";
    /**
     * Keys read from the form-encoded server reply in ConfirmAJC.onPostExecute.
     */
    static final String PARAM_RESPONSE_MSG = "response_msg";

    enum ResponseCode {
        SUCCESS("200"),
        UNKNOWN_ERROR("9999");

        private final String code;

        private ResponseCode(String code) {
            this.code = code;
        }

        /**
         * Linear lookup by code string; it returns null for an unknown code and for null input,
         * since equals with null is false. Example: "200" gives SUCCESS, "9999" gives
         * UNKNOWN_ERROR, and "500" gives null.
         */
        public static ResponseCode as(String code) {
            for (ResponseCode i : ResponseCode.values()) {
                if (i.code.equals(code))
                    return i;
            }
            return null;
        }
    }

    /**
     * Sent as key_stat: ConfirmAJC sets 11 once the advertising id arrives, and 12 when Google
     * Play services are unavailable.
     */
    static final int KEY_STAT_SUCC = 11;
    static final int KEY_STAT_NOT_EXIST = 12;

    /**
     * Holds the last value written by ConfirmAJC, and 0 before any write.
     */
    static int GOOGLE_ACCOUNT_STATUS;

    static final String PARAM_ALARM_INTERVAL = "alarm_interval";

    static String ATOM_UID;

    static String ATOM_USER_KEY;

    /**
     * Starts empty rather than null; ConfirmAJC copies it into the request when the advertising id
     * listener fires.
     */
    static String ATOM_ADVERTISING_ID = "";

    // internal Action
    public static final String ACTION_AD_JOIN = "com.jalbevel.atom.AD_JOIN";
    static final String ACTION_REWARD_POLLING = "com.jalbevel.atom.REWARD_POLLING";
    static final String ACTION_ADDED_PKG = "com.jalbevel.atom.ADDED_PKG";
    static final String ACTION_RETRY = "com.jalbevel.atom.RETRY";
    static final String PARAM_ITEM_KEY = "item_key";
    static final String PARAM_ITEM_QTY = "item_qty";
    static final String PARAM_PB_ID = "pb_id";

    public static final String TAIWAN_PACKAGE_NAME = "com.haokang123.a";

    /**
     * AtomUnity passes its own isLayoutUse argument to Atom.init rather than reading this field.
     */
    static boolean isLayoutUse;

    /**
     * 계정 정보 조회
     */
    public static String getUUIDfromAccount(Context context) {
        // 등록된 계정을 가져오기 위함
        AccountManager cuentas = AccountManager.get(context);
        // Only the first account whose type is com.google is used; if there is none, the loop ends
        // and null is returned.
        Account[] accounts = cuentas.getAccounts();

        String uuid = null;
        for (Account account : accounts) {
            if ("com.google".equals(account.type)) {
                // nameUUIDFromBytes gives an MD5-based type 3 UUID, so the same account name
                // always maps to the same key, and the name itself is not returned.
                try {
                    // account.name : 이메일
                    uuid = UUID.nameUUIDFromBytes(account.name.getBytes(
                            "utf8")).toString();
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
        }
        // Logs the derived key, not the account name.
        Log.d("Consts", "uuid : " + uuid);
        return uuid;
    }

    static final String PAYCO_CONRIM_URL = "http://sponsor.ixrorio.com/payco/api/paycoYN.nhn";
    static final String PAYCO_TEST_CONRIM_URL = "http://alpha-sponsor.ixrorio.com/payco/api/paycoYN.nhn";
    static final String PARAM_PAYCO_INIT_YN = "payco_init_yn";
    static final String PARAM_PAYCO_PAGE_YN = "paycoPage";
    static final String PARAM_PAYCO_RESULT_CODE = "resultCode";
    static final String PARAM_PAYCO_RESULT_MESSAGE = "resultMessage";
    static final String PARAM_PAYCO_GAMENO = "gameNo";
    static final String PARAM_PAYCO_SNO = "sno";

    /**
     * SHOP_MOBILE_URI is SHOP_MOBILE_HOST without the scheme.
     */
    static final String SHOP_TEST_ENCRYPT_URL = "http://shop.sample-store.example/encode.asp";
    static final String SHOP_MOBILE_HOST = "http://shop.sample-store.example";
    static final String SHOP_MOBILE_URI = "shop.sample-store.example";

    static final String LANDING_TYPE_PAYCO = "payco";
}
