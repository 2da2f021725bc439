package com.pridalio.android.hangameid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.hangameid.account.AccountHelper;
import com.pridalio.android.hangameid.auth.AuthManager;
import com.pridalio.android.hangameid.auth.AuthToken;
import com.pridalio.android.hangameid.log.Logger;
import com.pridalio.android.hangameid.util.PreferencesUtil;

/**
 * IxrorioID 인증 연동을 위한 SDK를 사용하기 위한 Main Class. 초기화 및 각 모듈에 대한 접근을 위한 API를 제공합니다.
 * @see AuthManager
 */
public class IxrorioID
{
    private static final String TAG = IxrorioID.class.getSimpleName();
    /**
     * INITIALIZED is set only by init() and never reset in this class.
     */
    private static boolean INITIALIZED = false;
    private static IxrorioIDConfiguration HANGAMEID_CONFIGURATION;

    /**
     * 프로젝트내에서 최초 단 1회 사용해야 하며, 내부적으로 SDK 사용에 필요한 정보나 설정을 초기화 합니다. 목적은 IxrorioID SDK 사용에 필요한 최소한의 정보를 세팅하는데 있습니다.
     *
     * @see IxrorioIDConfiguration
     */
    public static synchronized void init(@NonNull Context context, @NonNull IxrorioIDConfiguration configuration)
    {
        Logger.v(TAG, "init()");

        // The configuration is stored before INITIALIZED is set. The getters require both.
        HANGAMEID_CONFIGURATION = configuration;

        // Preferences must be opened before any getInstance() call below.
        PreferencesUtil.init(context, "com.pridalio.android.ixrorio.easylogin");

        // initFromAccountManager() 에서 다시 읽어 들일 수 있도록 설정값을 저장
        PreferencesUtil.getInstance().put("com.pridalio.android.ixrorio.easylogin.servertype", configuration.getServerType().toString());
        // Enum values are stored as their toString() text and read back with valueOf(), so the two
        // must match.
        PreferencesUtil.getInstance().put("com.pridalio.android.ixrorio.easylogin.localetype", configuration.getLocaleType().toString());
        PreferencesUtil.getInstance().put("com.pridalio.android.ixrorio.easylogin.showdebuglog", configuration.getShowDebugLog());

        // Set before AccountHelper.init, so any getter called during that call already sees the
        // configuration.
        INITIALIZED = true;

        AccountHelper.init(context);
    }

    /**
     * @deprecated {@link #init(Context, IxrorioIDConfiguration )}
     */
    @Deprecated
    public static synchronized void initFromAccountManager(@NonNull Context context)
    {
        // This rebuilds the configuration from the values init() saved. Each missing or unparsable
        // value falls back to a default: the constant for server and locale types, false for debug
        // logging.
        Logger.v(TAG, "initFromAccountManager()");

        PreferencesUtil.init(context, "com.pridalio.android.ixrorio.easylogin");

        ServerType serverType = IxrorioIDConstants.DEFAULT_VAL_SERVER_TYPE;
        LocaleType localeType = IxrorioIDConstants.DEFAULT_VAL_LOCALE_TYPE;
        boolean showDebugLog = false;

        if (PreferencesUtil.getInstance().containsValue("com.pridalio.android.ixrorio.easylogin.servertype")) {
            try {
                String typeString = PreferencesUtil.getInstance().getString("com.pridalio.android.ixrorio.easylogin.servertype", "");
                // valueOf throws for an unknown name. The catch keeps the default.
                serverType = ServerType.valueOf(typeString);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, e.getMessage());
            }
        } else {
            Logger.w(TAG, "There is not SERVER_TYPE"
                    + " value in the preference. Default ServerType = " + serverType.toString());
        }

        if (PreferencesUtil.getInstance().containsValue("com.pridalio.android.ixrorio.easylogin.localetype")) {
            try {
                String typeString = PreferencesUtil.getInstance().getString("com.pridalio.android.ixrorio.easylogin.localetype", "");
                localeType = LocaleType.valueOf(typeString);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, e.getMessage());
            }
        } else {
            Logger.w(TAG, "There is not LOCALE_TYPE"
                    + " value in the preference. Default LocaleType = " + localeType.toString());
        }

        if (PreferencesUtil.getInstance().containsValue("com.pridalio.android.ixrorio.easylogin.showdebuglog")) {
            try {
                // On failure, showDebugLog stays false.
                showDebugLog = PreferencesUtil.getInstance().getBoolean("com.pridalio.android.ixrorio.easylogin.showdebuglog");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, e.getMessage());
            }
        } else {
            Logger.w(TAG, "There is not SHOW_DEBUG_LOG"
                    + " value in the preference. Default DebugMode = " + showDebugLog);
        }

        IxrorioIDConfiguration configuration = new IxrorioIDConfiguration.Builder()
                .setServerType(serverType)
                .setLocaleType(localeType)
                .setShowDebugLog(showDebugLog)
                .build();

        // init saves the resolved values again, so defaults overwrite unreadable entries.
        init(context, configuration);
    }

    /**
     * 초기화를 거쳤는지의 여부를 확인.
     *
     * @return 초기화 여부
     */
    public static boolean isInitialized()
    {
        return INITIALIZED;
    }

    /**
     * 해당 함수를 통해 SDK 결과를 표준화 할 수 있으며, 요청에 대한 결과가 성공인지의 여부를 알 수 있습니다.
     * <p>간단한 예제</p>
     * <pre>
     * if(IxrorioID.isSuccess(IxrorioIDException returnObject)) {
     *     // Success
     * }
     * </pre>
     * @return true 성공
     * @return false 실패
     */
    public static boolean isSuccess(@Nullable IxrorioIDException exception)
    {
        // A null exception and code -1 both count as success. Every other code is failure.
        if(exception == null || exception.getCode() == -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static void alertNotInitialized()
    {
        // This only logs. Callers still receive null or false.
        if (!INITIALIZED) {
            Logger.e(TAG, "IxrorioID is not initialized. Call IxrorioID.init() first!");
        }
    }

    public static IxrorioIDConfiguration getConfiguration()
    {
        // This returns null until init() has run. Callers must handle that.
        IxrorioIDConfiguration value = null;
        if (INITIALIZED && HANGAMEID_CONFIGURATION != null) {
            value = HANGAMEID_CONFIGURATION;
        } else {
            alertNotInitialized();
        }

        return value;
    }

    public static LocaleType getLocaleType()
    {
        LocaleType value = null;
        if (INITIALIZED && HANGAMEID_CONFIGURATION != null) {
            value = HANGAMEID_CONFIGURATION.getLocaleType();
        } else {
            alertNotInitialized();
        }

        return value;
    }

    public static ServerType getServerType()
    {
        ServerType value = null;
        if (INITIALIZED && HANGAMEID_CONFIGURATION != null) {
            value = HANGAMEID_CONFIGURATION.getServerType();
        } else {
            alertNotInitialized();
        }

        return value;
    }

    public static boolean isShowEnabledLog()
    {
        // This returns false before init(), whatever the configuration holds.
        boolean value = false;
        if (INITIALIZED && HANGAMEID_CONFIGURATION != null) {
            value = HANGAMEID_CONFIGURATION.getShowDebugLog();
        } else {
            alertNotInitialized();
        }

        return value;
    }

    /**
     * 인증 토큰을 보유하고 있는지의 여부를 확인합니다.
     */
    public static boolean hasAuthToken()
    {
        return AuthManager.getInstance().hasAuthToken();
    }

    /**
     * 현재 인증 토큰 정보를 반환합니다.
     *
     * @return AuthToken객체를 리턴합니다.
     */
    public static AuthToken getAuthToken()
    {
        return AuthManager.getInstance().getAuthToken();
    }

    /**
     * 1개 이상의 계정 출력 수단을 통해 로그인 인증을 합니다.
     */
    public static void openLoginView(@NonNull final Activity activity, @Nullable final IxrorioIDDataCallback<AuthToken> dataCallback)
    {
        AuthManager.getInstance().openLoginView(activity, dataCallback);
    }

    /**
     * 현재 사용자의 로그아웃을 진행합니다.
     *
     * @param callback 인증결과
     * @see AuthManager#logout(Activity, IxrorioIDCallback)
     */
    public static void logout(@NonNull final Activity activity, @Nullable final IxrorioIDCallback callback)
    {
        AuthManager.getInstance().logout(activity, callback);
    }

    /**
     * 노출 가능한 인증 수단의 로그아웃 뷰 출력을 통해 현재 사용자의 로그아웃을 진행합니다.
     *
     * @param callback 인증결과
     * @see AuthManager#viewLogout(Activity, IxrorioIDCallback)
     */
    public static void openLogoutView(@NonNull final Activity activity, @Nullable final IxrorioIDCallback callback)
    {
        AuthManager.getInstance().viewLogout(activity, callback);
    }

    /**
     * 현재 사용하는 IxrorioID 버전을 문자열로 반환합니다.
     *
     * @return IxrorioID 버전 문자열
     */
    public static String getVersion()
    {
        return IxrorioIDVersion.BUILD;
    }

    public static void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, Intent resultIntent)
    {
        AuthManager.getInstance().onActivityResult(requestCode, resultCode, resultIntent);
    }
}
