/*
 * Drives login and logout through one shared instance. openLoginView stores the caller's callback
 * and starts LoginActivity for a result. The host activity must forward onActivityResult here; it
 * reads the access token from the redirect URI, saves it in memory and in preferences, and answers
 * the stored callback. getAuthToken reloads a saved token after a restart. logout revokes the
 * token on a worker thread before clearing both copies. Data callbacks run on the calling thread,
 * while plain callbacks are posted to the main thread.
 */
package com.pridalio.android.hangameid.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDCallback;
import com.pridalio.android.hangameid.IxrorioIDConstants;
import com.pridalio.android.hangameid.IxrorioIDDataCallback;
import com.pridalio.android.hangameid.IxrorioIDException;
import com.pridalio.android.hangameid.log.Logger;
import com.pridalio.android.hangameid.util.PreferencesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 로그인/로그아웃과 인증 토큰 관리. The token is kept in memory and in PreferencesUtil, so it
 * survives a restart. The sign-in service's base address is the system property
 * IxrorioIDConstants.PROPERTY_SERVER_URL.
 */
public class AuthManager
{
    private static final String TAG = AuthManager.class.getSimpleName();
    /**
     * onActivityResult ignores every other request code, so this value must not clash with the
     * host activity's own codes.
     */
    public static final int REQUEST_CODE_LOGIN = 0x4944;
    static final String CALLBACK_SCHEME = "ixrorioid";
    private static final String KEY_ACCESS_TOKEN = "com.pridalio.android.ixrorio.easylogin.accesstoken";
    private static final String KEY_USER_ID = "com.pridalio.android.ixrorio.easylogin.userid";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AuthManager INSTANCE;

    private AuthToken authToken;
    /**
     * Holds only the latest pending login callback, so a second openLoginView before the result
     * replaces the first.
     */
    private IxrorioIDDataCallback<AuthToken> loginCallback;

    public static synchronized AuthManager getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new AuthManager();
        }
        return INSTANCE;
    }

    public boolean hasAuthToken()
    {
        return getAuthToken() != null;
    }

    /**
     * Returns null before init or when nobody is logged in.
     */
    public synchronized AuthToken getAuthToken()
    {
        // Preferences are read only while nothing is cached and only after IxrorioID reports
        // initialized. The user id can come back null if only the token key is present.
        if (authToken == null && IxrorioID.isInitialized()) {
            PreferencesUtil prefs = PreferencesUtil.getInstance();
            if (prefs.containsValue(KEY_ACCESS_TOKEN)) {
                authToken = new AuthToken(prefs.getString(KEY_ACCESS_TOKEN, null), prefs.getString(KEY_USER_ID, null));
            }
        }
        return authToken;
    }

    public void openLoginView(Activity activity, IxrorioIDDataCallback<AuthToken> callback)
    {
        // Read before the init check but used only after both checks pass. A missing property ends
        // with CODE_NETWORK_ERROR before any activity starts.
        String serverUrl = System.getProperty(IxrorioIDConstants.PROPERTY_SERVER_URL);
        if (!IxrorioID.isInitialized()) {
            // This data callback runs at once on the caller's thread, unlike the plain callbacks,
            // which are posted to the main thread.
            sendResult(callback, null, new IxrorioIDException(IxrorioIDException.CODE_NOT_INITIALIZED, "IxrorioID is not initialized."));
            return;
        }
        if (serverUrl == null) {
            sendResult(callback, null, new IxrorioIDException(IxrorioIDException.CODE_NETWORK_ERROR, "No sign-in server address."));
            return;
        }
        loginCallback = callback;
        String url = serverUrl + "/login?locale=" + IxrorioID.getLocaleType()
                + "&redirect_uri=" + Uri.encode(CALLBACK_SCHEME + "://login");
        Logger.v(TAG, "openLoginView() " + url);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_URL, url);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        // The callback is taken and cleared first, so each login request gets at most one result.
        IxrorioIDDataCallback<AuthToken> callback = loginCallback;
        loginCallback = null;

        Uri uri = data != null ? data.getData() : null;
        String accessToken = uri != null ? uri.getQueryParameter("access_token") : null;
        // A back press (RESULT_CANCELED with no data) and a redirect without access_token both end
        // here as CODE_CANCELED.
        if (resultCode != Activity.RESULT_OK || accessToken == null) {
            Logger.w(TAG, "login canceled. resultCode=" + resultCode);
            sendResult(callback, null, new IxrorioIDException(IxrorioIDException.CODE_CANCELED, "Login canceled."));
            return;
        }
        AuthToken token = new AuthToken(accessToken, uri.getQueryParameter("user_id"));
        // Both copies change under the instance lock, the same lock used by getAuthToken and
        // logout's clearing.
        synchronized (this) {
            authToken = token;
            PreferencesUtil.getInstance().put(KEY_ACCESS_TOKEN, token.getAccessToken());
            PreferencesUtil.getInstance().put(KEY_USER_ID, token.getUserId());
        }
        sendResult(callback, token, null);
    }

    /**
     * Revokes the token at the sign-in service, then clears it here. The callback runs on the main
     * thread; it gets CODE_NETWORK_ERROR if the service could not be told (the token is cleared anyway).
     */
    public void logout(Activity activity, final IxrorioIDCallback callback)
    {
        if (!IxrorioID.isInitialized()) {
            sendResult(callback, new IxrorioIDException(IxrorioIDException.CODE_NOT_INITIALIZED, "IxrorioID is not initialized."));
            return;
        }
        // Read on the calling thread before the worker starts. With no token the service isn't
        // called, and logout only clears local state and reports null.
        final AuthToken token = getAuthToken();
        final String serverUrl = System.getProperty(IxrorioIDConstants.PROPERTY_SERVER_URL);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                IxrorioIDException result = null;
                if (token != null) {
                    try {
                        // A null serverUrl yields "null/logout", whose URL parse failure is caught
                        // like any other error and becomes CODE_NETWORK_ERROR.
                        revoke(serverUrl, token.getAccessToken());
                    } catch (Exception e) {
                        Logger.w(TAG, "logout: " + e.getMessage());
                        result = new IxrorioIDException(IxrorioIDException.CODE_NETWORK_ERROR, e.getMessage());
                    }
                }
                // Local state is cleared whether or not revoke succeeded.
                synchronized (AuthManager.this) {
                    authToken = null;
                    PreferencesUtil.getInstance().remove(KEY_ACCESS_TOKEN);
                    PreferencesUtil.getInstance().remove(KEY_USER_ID);
                }
                sendResult(callback, result);
            }
        }).start();
    }

    /**
     * Asks the user first; on "OK" it logs out as logout() does, on "Cancel" the callback gets CODE_CANCELED.
     */
    public void viewLogout(final Activity activity, final IxrorioIDCallback callback)
    {
        if (!IxrorioID.isInitialized()) {
            sendResult(callback, new IxrorioIDException(IxrorioIDException.CODE_NOT_INITIALIZED, "IxrorioID is not initialized."));
            return;
        }
        // Only the two buttons answer the callback. If the dialog is dismissed any other way, such
        // as a back press, the callback is not called.
        new AlertDialog.Builder(activity)
                .setMessage("Log out?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        logout(activity, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendResult(callback, new IxrorioIDException(IxrorioIDException.CODE_CANCELED, "Logout canceled."));
                    }
                })
                .show();
    }

    /**
     * Writing a body makes HttpURLConnection send a POST of access_token=<URL-encoded token> to
     * <base>/logout with 10-second timeouts. Only 200 counts as success, so even 204 throws.
     */
    private static void revoke(String serverUrl, String accessToken) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/logout").openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("access_token=" + URLEncoder.encode(accessToken, "UTF-8")).getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("logout failed: HTTP " + status);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Calls the data callback directly on the current thread; a null callback is skipped.
     */
    private static void sendResult(IxrorioIDDataCallback<AuthToken> callback, AuthToken token, IxrorioIDException exception)
    {
        if (callback != null) {
            callback.onResult(token, exception);
        }
    }

    private static void sendResult(final IxrorioIDCallback callback, final IxrorioIDException exception)
    {
        if (callback == null) {
            return;
        }
        // Posting to the main looper makes the plain callback run on the UI thread, even when
        // logout finishes on its worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                callback.onResult(exception);
            }
        });
    }
}
