package com.ixrorio.hsp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.ixrorio.hsp.auth.AuthPageUrlUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.tlog.HSPInternalReport;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.view.DevicePossessionWebView;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;
import com.ixrorio.hsp.util.contact.AddressBookUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMobileNoListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMobileNoListByMemberNoList;
import com.ixrorio.hspls.api.AuthDataManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @ingroup HSP_API
 *  @brief
 * Static methods of HSPUtil Class */
public final class HSPUtil {

    private static final String TAG = "HSPUtil";

    public static final String IS_RUN_FROM_PUSH = "isRunFromPush";

    public static final String KEY_INTENT_PUSH_BUNDLE = "pushIntentBundle";

    public static final String TERMS_WEBVIEW_RESULT_AD_NIGHT_PUSH_AGREEMENT = "adNightPushAgree";

    public static final String TERMS_WEBVIEW_RESULT_AD_PUSH_AGREEMENT = "adPushAgree";

    public static String lANGUAGE_CODE_KOREA = "ko";

    public static String PREF_MYPHONENO = "MY_PHONENO";

    private HSPUtil() {
    }

    /** @ingroup HSP_API
     *  @brief
     * Get HSP SDK version */
    public static String getHSPVersion() {
        String version = null;
        // Returns null until HSPCore is initialized.
        if (HSPCore.isInitialized()) {
            version = HSPVersion.getHSPVersion();
        } else {
            Log.e(TAG, "HSP is not initialized");
        }
        return version;
    }

    /** @ingroup HSP_API
    *  @brief
    * Get Unique Device ID */
    public static String getUniqueDeviceID() {
        Log.i(TAG, "getUniqueDeviceID()");

        String udid = null;
        // Returns null until HSPCore is initialized.
        if (HSPCore.isInitialized()) {
            udid = DeviceInfoUtil.getUdid(ResourceUtil.getContext());
        } else {
            Log.e(TAG, "HSP is not initialized");
        }
        return udid;

    }

    /** @ingroup HSP_API
     *  @brief
     * Download image with Specified url
     * @see HSPDownloadImageCB */
    public static void downloadImage(final String url, final HSPDownloadImageCB callback) {
        Log.i(TAG, "downloadImage(url=" + url + ")");
        HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
                // With a null callback the download result is dropped. On success param is cast to
                // Bitmap; on failure only the error code is kept.
                if (callback != null) {
                    if(result.isSuccess()) {
                        callback.onImageDownload((Bitmap)param, HSPResult.getSuccessResult("ICONSERVICE"));
                    } else {
                        callback.onImageDownload(null, HSPResult.getResult("ICONSERVICE", result.getCode()));
                    }
                }
            }
        };

        HSPImageService.downloadImage(url, resHandler);
    }

    /** Get Country Code
     *
     * @return CountryCode
     */
    public static String getCountryCode() {
        String countryCode;
        // Before initialization the code is "ZZ", never null.
        if (HSPCore.isInitialized()) {
            countryCode = LocaleUtil.getCountry();
        } else {
            // Unknown
            countryCode = "ZZ";
        }
        return countryCode;
    }

    /** Get Carrier Code
     *
     * @return CarrierCode
     */
    public static String getCarrierCode() {
        String carrierCode = "";

        // Never returns null: the result is "" before initialization and when no SIM operator is
        // reported.
        if (HSPCore.isInitialized()) {
            TelephonyManager telManager = (TelephonyManager)ResourceUtil.getContext()
                                                                        .getSystemService(Context.TELEPHONY_SERVICE);

            carrierCode = telManager.getSimOperator();
            if (carrierCode == null) {
                carrierCode = "";
            }
        }

        return carrierCode;
    }

    /** Get Carrier Name
     *
     * @return String carrier name
     */
    public static String getCarrierName() {
        String carrierName = "";

        // Never returns null: the result is "" before initialization and when no operator name is
        // reported.
        if (HSPCore.isInitialized()) {
            TelephonyManager telManager = (TelephonyManager)ResourceUtil.getContext()
                                                                        .getSystemService(Context.TELEPHONY_SERVICE);

            carrierName = telManager.getSimOperatorName();
            if (carrierName == null) {
                carrierName = "";
            }
        }

        return carrierName;
    }


    /** @ingroup HSP_API
     *  @brief
     * Get selected image from phone's gallery
     * @see HSPDownloadImageCB */
    public static void getSelectedImageFromGallery(final HSPDownloadImageCB callback) {

        // Run myprofile to pick an image.

        HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.photopick");
        // The navigation bar is hidden for the picker.
        uri.setParameter("_gnbShow", "false");
        // "_util_call" stays set while the picker is open and is cleared in onClose.
        AppBundle.setBundle("_util_call", true);

        HSPUiLauncher.HSPUiEventListener listener = new HSPUiLauncher.HSPUiEventListener() {

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onClose() {
                // This is a one-shot listener: it is removed on the first close.
                HSPUiLauncher.getInstance().removeUiEventListener(this);

                AppBundle.setBundle("_util_call", null);

                // A cropped bitmap left in AppBundle is the only sign of success. Clearing it
                // afterwards keeps a later pick from seeing a stale image.
                if (AppBundle.getBundle("_crop_image") != null) {
                    callback.onImageDownload((Bitmap)AppBundle.getBundle("_crop_image"),
                                             HSPResult.getSuccessResult("PHOTOSERVICE"));
                    AppBundle.setBundle("_crop_image", null);
                } else {
                    // In this branch the image is always null, with PHOTOSERVICE code 1.
                    callback.onImageDownload((Bitmap)AppBundle.getBundle("_crop_image"),
                                             HSPResult.getResult("PHOTOSERVICE",
                                                                 1,
                                                                 null));
                }
            }

            @Override
            public void onRotate(int aOrientation) {
            }

            @Override
            public void onUserInteraction() {
            }

        };

        // The listener is registered before launch so that the close is not missed. callback must
        // not be null.
        HSPUiLauncher.getInstance().addUiEventListener(listener);
        HSPUiLauncher.getInstance().launch(uri);
    }

    /** @cond INTERNAL */
    /**
     * Checks whether the specified type exists in the given class.
     * 
     * @param fullClassName
     *            the class which contains user types to check
     * @param userTypeString
     *            the type of the user to find
     */
    public static boolean containsStringInClass(String fullClassName, String userTypeString) {

        boolean exists = false;
        Class<?> clazz = null;

        try {
            // Failure to load or instantiate the class returns false instead of throwing.
            clazz = Class.forName(fullClassName);
        } catch (Exception e) {
            Log.e(TAG, "ClassNotFoundException : " + fullClassName);
            return exists;
        }

        Object newInstance = null;
        try {
            // The class needs an accessible no-arg constructor, because non-static field values
            // are read from an instance.
            newInstance = clazz.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "An error occurred in instantiating new class instance.");
            return exists;
        }

        // getFields returns only public fields, including inherited ones.
        Field[] fields = clazz.getFields();

        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].getType() == String.class) {
                try {
                    String fVal = (String)(clazz.getField(fields[i].getName()).get(newInstance));
                    // Empty field values never match, so a null or empty userTypeString always
                    // gives false.
                    if (!TextUtils.isEmpty(fVal) && fVal.equals(userTypeString)) {
                        exists = true;
                        break;
                    }
                } catch (Exception e) {
                    // A field that cannot be read is skipped, and the search goes on.
                    Log.e(TAG, "An error occurred casting field to String.");
                }
            }
        }

        return exists;
    }

    /** @endcond */

    /** @ingroup HSP_API
     *  @brief
     * Open joga webview to ask agreement.
     * @see HSPJogaWebViewCB */
    public static void jogaWebView(final HSPJogaWebViewCB callback) {

        // The agreement flag lives in the package-name preferences of the game activity; the same
        // store is read again when the view closes.
        final SharedPreferences sp = PreferenceUtil.getPreferencesWithPackageNm(
                HSPCore.getInstance().getGameActivity());

        boolean isAgreementYes = sp.getBoolean("auth.agreement", false);

        // If the user has already agreed, the call skips loading service properties and shows no
        // UI.
        if (isAgreementYes) {
            callback.onResult(HSPJogaResult.HSP_JOGA_ALREADY_AGREED);
            return;
        } else {
            HSPServiceProperties serviceProperties = HSPCore.getInstance().getServiceProperties();
            serviceProperties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {

                @Override
                public void onServicePropertiesLoad(HSPResult result) {
                    HSPUiFactory.getUiUri("webview");

                    HSPUiUri uri;
                    // The load result is not checked, so the page opens whether or not loading
                    // succeeded. Toast games use the generic web view, and all others use the
                    // welcome screen.
                    if (HSPServiceDomain.isToastGame()) {
                        uri = HSPUiFactory.getUiUri("webview");
                    } else {
                        uri = HSPUiFactory.getUiUri("auth.welcome");
                    }

                    uri.setParameter("weburl", AuthPageUrlUtil.getAgreementPageUrl());
                    uri.setParameter("_topbarShow", "true");
                    // The top bar is shown without its close button.
                    uri.setParameter("_topbarCloseShow", "false");

                    HSPUiLauncher.getInstance().launch(uri);

                    HSPUiLauncher.HSPUiEventListener jogaListener = new HSPUiLauncher.HSPUiEventListener() {

                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onHide() {
                        }

                        @Override
                        public void onClose() {
                            // The listener removes itself first, so it reports at most once and
                            // later UI closes do not reach this callback.
                            HSPUiLauncher.getInstance().removeUiEventListener(this);

                            // The outcome depends only on the stored flag when the view closes,
                            // not on how it was closed.
                            boolean isAgreementYes = PreferenceUtil.getPreferencesWithPackageNm(
                                    HSPCore.getInstance().getGameActivity()).getBoolean("auth.agreement", false);

                            if (isAgreementYes) {
                                callback.onResult(HSPJogaResult.HSP_JOGA_AGREE);
                            } else {
                                callback.onResult(HSPJogaResult.HSP_JOGA_CANCELED);
                            }
                        }

                        @Override
                        public void onRotate(int aOrientation) {
                        }

                        @Override
                        public void onUserInteraction() {
                        }
                    };

                    HSPUiLauncher.getInstance().addUiEventListener(jogaListener);
                }
            });
        }
    }

    /**
     * 
     * Indicates whether the app is run by pushTo action; pushTo : a link to
     * notice board of game company
     * 
     * @param intent
     *             intent instance to get if the content is from push notice
     * @return true if this app is run by pushTo action.
     */
    public static boolean isLaunchFromPush(Intent intent) {
        // intent must not be null. A missing extra reads as false.
        return intent.getBooleanExtra(IS_RUN_FROM_PUSH, false);
    }

    /**
     * Indicates whether the app is run by pushTo action; pushTo : a link to
     * notice board of game company
     * 
     * @return true if this app is run by pushTo action.
     */
    public static boolean isLaunchFromPush() {
        // This needs an HSPCore instance with a game activity, whose launch intent is read.
        return isLaunchFromPush(HSPCore.getInstance().getGameActivity().getIntent());
    }

    /**
     * Return the Bundle launched from push message
     * 
     * @return Bundle containing push message.
     */
    public static Map<String, Object> getBundleLaunchedFromPush() {
        return getBundleLaunchedFromPush(HSPCore.getInstance().getGameActivity().getIntent());
    }

    /**
     * @param Intent
     *             The intent instance to verify the intent is from push.
     * @return Map containing push message.
     */
    public static Map<String, Object> getBundleLaunchedFromPush(Intent intent) {
        Log.d(TAG, "getBundleLaunchedFromPush");

        Map<String, Object> pushData = null;

        // when app is not launched from push notification, it becomes null.
        if (intent == null) {
            Log.w(TAG, "intent is empty");
            return pushData;
        }

        // Returns null when the intent or the push bundle is missing, or when anything throws. An
        // empty bundle yields an empty map.
        try {
            Bundle bundle = intent.getBundleExtra(KEY_INTENT_PUSH_BUNDLE);
            if (bundle != null) {
                pushData = new HashMap<String, Object>();

                StringBuilder sbDebug = new StringBuilder("push bundle : {");
                boolean isFirestData = true;
                for (String key : bundle.keySet()) {
                    Object val = bundle.get(key);
                    // Values are put into a new HashMap, so later changes to the map do not touch
                    // the intent.
                    pushData.put(key, val);

                    if (isFirestData == false) {
                        sbDebug.append(", ");
                    }
                    isFirestData = false;
                    // A null value in the bundle makes toString() throw, so the catch below
                    // returns null for the whole call.
                    sbDebug.append("(").append(key).append(", ").append(val.toString()).append(")");
                }
                sbDebug.append("}");
                Log.i(TAG, sbDebug.toString());
            } else {
                Log.w(TAG, "bundle is empty");
                return pushData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Unexpected exception : " + e.getMessage());
            return null;
        }

        return pushData;
    }

    /** @ingroup HSP_API
     *  @brief
     * Register user's push agreement
     * @see HSPTermsOfService
     * @see HSPTermsOfServiceCB */
    public static void setTermsOfService(final List<HSPTermsOfService> terms, final HSPTermsOfServiceCB callback) {
        Log.d(TAG, "setTermsOfService");

        // check null
        if (HSPCore.getInstance() == null) {
            Log.w(TAG, "HSPCore.getInstance() == null");
            // callback must not be null, since it is called directly on every path. A missing core
            // gives 4101 and a null list gives 4099.
            callback.onReceive(null,
                               HSPResult.getResult("HSPSERVICE",
                                                   4101,
                                                   "HSPCore instance is not exist"));
            return;
        }
        // check params
        if (terms == null) {
            Log.w(TAG, "Input parameter is null");
            callback.onReceive(null,
                               HSPResult.getResult("HSPSERVICE",
                                                   4099,
                                                   "Input parameter is null"));
            return;
        }
        // The list is passed on as given; its contents and the login state are not checked here.
        HSPTermsOfServiceUploader.setTermsOfService(HSPCore.getInstance().getMemberNo(), terms, callback);
    }

    /** @ingroup HSP_API
    *  @brief
    * Get user's push agreement  
    * @see HSPTermsOfService
    * @see HSPTermsOfServiceCB */
    public static void getTermsOfService(final HSPTermsOfServiceCB callback) {
        Log.d(TAG, "getTermsOfService");

        // check null
        if (HSPCore.getInstance() == null) {
            Log.w(TAG, "HSPCore.getInstance() == null");
            callback.onReceive(null,
                               HSPResult.getResult("HSPSERVICE", 4101, "HSPCore instance is not exist"));
            return;
        }
        // check authorized user
        if (HSPCore.getInstance().getMemberNo() < 1) {
            Log.w(TAG, "User not logged in");
            callback.onReceive(null, HSPResult.getResult("HSPSERVICE", 4105, "you should login with HSP"));
            return;
        }
        HSPTermsOfServiceUploader.getTermsOfService(HSPCore.getInstance().getMemberNo(), callback);
    }

    /**
     * @return true if this app needs Ad/Push agreement.
     * 
     * @ingroup HSP_API
     *  @brief
     * Get current country language code to identify if the specific country needs Ad/Push agreement of user for developer needs */
    public static boolean isCountryThatNeedsAdPushAgreement() {
        boolean targetCountry = false;
        // The match is on the language code, not the country, and ignores case.
        // lANGUAGE_CODE_KOREA is a public non-final field, so reassigning it changes which
        // language qualifies.
        String targetLanguageCode = lANGUAGE_CODE_KOREA;

        if (targetLanguageCode.equalsIgnoreCase(LocaleUtil.getLanguage())) {
            targetCountry = true;
        } else {
            Log.i(TAG, "The Language Code is not " + targetLanguageCode + "!");
        }

        return targetCountry;
    }

    /** @cond INTERNAL */
    /**
     * show Terms Of Use webview
     * 
     * @param token
     *            A token passed to the terms of use webview
     * @param callback
     *            The response of the terms of use agreements; whether the user agreed the terms of use or not.
     */
    public static void showTermsOfUseWebview(final String token, final HSPTermsOfUseWebviewCB callback) {
        Log.d(TAG, "showTermsOfUseWebview(" + token + ")");

        // The token is encoded and appended after "?". With token t the URL is <terms
        // url>?token=t, so the terms URL must not already carry a query string.
        final String url = LncInfoManager.getTermsWebviewUrl() + "?" + "token=" +
                           StringUtil.getSafeUrlEncodedString(token);

        try {

            // Reflection keeps this class free of a compile-time reference to the activity. A
            // missing class is reported through the callback as (false, null).
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> klass = Class.forName("com.ixrorio.hsp.util.TermsOfUseWebviewActivity");
                        // The activity needs an accessible no-arg constructor, because the intent
                        // key names are read from its public fields through an instance.
                        Object newInstance = klass.newInstance();
                        String intentValueUrl = (String)klass.getField("INTENT_KEY_URL").get(newInstance);
                        String intentValueUsingBackButton = (String)klass.getField("INTENT_KEY_USING_BACK_BUTTON").get(newInstance);

                        // setCallback must be static, because it is invoked with a null receiver.
                        // It must also be declared on that class itself, since getDeclaredMethod
                        // ignores inherited methods.
                        Method setCallback = klass.getDeclaredMethod("setCallback", HSPTermsOfUseWebviewCB.class);
                        setCallback.invoke(null, callback);

                        Activity activity = ResourceUtil.getActivity();
                        Intent intent = new Intent(activity, klass);
                        intent.putExtra(intentValueUrl, url);
                        intent.putExtra(intentValueUsingBackButton, true);
                        // The activity starts with request code 1 from the activity returned by
                        // ResourceUtil.
                        activity.startActivityForResult(intent, 1);

                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "ClassNotFoundException (com.ixrorio.hsp.util.TermsOfUseWebviewActivity) : " + e.getMessage());
                        callback.onCheckResult(false, null);
                    } catch (Exception e) {
                        Log.w(TAG, "Exception : " + e.getMessage());
                        callback.onCheckResult(false, null);
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only posting the runnable; failures inside it are handled by the
            // inner catches.
            Log.w(TAG, "Exception : " + e.getMessage());
            callback.onCheckResult(false, null);
        }
    }

    public static final String APPBUNDLE_KEY_IS_OPENED_TERMS_WEBVIEW = "IsOpenedTermsWebview";

    /**
     * HSP API does not call this method.
     * 
     * This method is used by the HSP library(allows call from UI manager in the HSP library only).
     * 
     * Check if the webview is already shown or not.
     * 
     * @return
     */
    public static boolean isOpenedTermsWebview() {
        Log.d(TAG, "isOpenedTermsWebview()");

        boolean isOpened = false;
        // A missing key means the webview is not open.
        if (!AppBundle.containsKey(APPBUNDLE_KEY_IS_OPENED_TERMS_WEBVIEW)) {
            isOpened = false;
            return isOpened;
        }

        try {
            // A stored null or non-Boolean value throws on cast or unboxing and reads as false.
            isOpened = (Boolean)AppBundle.getBundle(APPBUNDLE_KEY_IS_OPENED_TERMS_WEBVIEW);
        } catch (Exception e) {
            isOpened = false;
        }
        return isOpened;
    }

    /** @endcond */

    /**
     * Deprecated: please use showTermsView() instead.
     * 
     * @ingroup HSP_API
     *  @brief
     * Displays app's terms agreement view for a user.
     * 
     * Note: You also can show the view separately by using showTermsView() method.
     * 
     * @see HSPAlertViewWithToastTermsCB
     * 
     * @param activity
     *            An Activity instance from Android SDK
     * @param callback
     *            An HSP callback implemented by user. To know whether the user really agreed the terms of service or not, override the onCheckResult() method in the callback.
     */
    public static void alertViewWithToastTerms(Activity activity, HSPAlertViewWithToastTermsCB callback) {
        Log.i(TAG, "DEPRECATED::alertViewWithToastTerms()");
        Log.i(TAG, "Please use showTermsView() instead.");
        // This path never asks for ad/push agreement, so the style is TERMS_ONLY or
        // TERMS_THIRDPARTY.
        showTermsView(activity, false, callback);
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Displays predefined app's terms view for a user.
     * 
     * @see HSPAlertViewWithToastTermsCB
     * 
     * @param activity
     *            An Activity instance from Android SDK
     * @param needAdPushAgreement
     *            A boolean whether the Ad/Push agreement is shown(true) or not(false).
     * @param callback
     *            An HSP callback implemented by user. To know whether the user really agreed the terms of view or not, override the onCheckResult() method in the callback.
     */
    public static void showTermsView(Activity activity, boolean needAdPushAgreement, HSPShowTermsViewCB callback) {
        Log.i(TAG, "showTermsOfUseView(" + needAdPushAgreement + ")");

        final boolean needPrivacyProviding = HSPConfiguration.getInstance(ResourceUtil.getContext()).isTermsShowPrivacyProviding();

        HSPTermsViewStyle style;
        // Style table: push with privacy gives TERMS_THIRDPARTY_PUSH, push alone gives TERMS_PUSH,
        // privacy alone gives TERMS_THIRDPARTY, and neither gives TERMS_ONLY.
        if (needAdPushAgreement) {
            if (needPrivacyProviding) {
                style = HSPTermsViewStyle.TERMS_THIRDPARTY_PUSH;
            } else {
                style = HSPTermsViewStyle.TERMS_PUSH;
            }
        } else {
            if (needPrivacyProviding) {
                style = HSPTermsViewStyle.TERMS_THIRDPARTY;
            } else {
                style = HSPTermsViewStyle.TERMS_ONLY;
            }
        }

        Log.i(TAG, "HSPTermsViewStyle : " + style);

        showTermsView(activity, style, callback);
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Displays Ad/Push only agreement view for a user.
     * 
     * @see HSPTermsViewStyle
     * 
     * @param activity
     *            An Activity instance from Android SDK
     * @param callback
     *            An HSP callback implemented by user. To know whether the user really agreed the terms of view or not, override the onCheckResult() method in the callback.
     */
    public static void showAdPushAgreementView(Activity activity, HSPShowTermsViewCB callback) {
        Log.i(TAG, "showAdPushAgreementView");
        showTermsView(activity, HSPTermsViewStyle.PUSH_ONLY, callback);
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Displays the terms view by specified HSPTermsViewStyle mode.
     * 
     * @see HSPTermsViewStyle
     * 
     * @param activity
     *            An Activity instance from Android SDK
     * @param style
     *            An HSPTermsViewStyle style of the view. (e.g. TERMS_ONLY, TERMS_PUSH, ..)
     * @param callback
     *            An HSP callback implemented by user. To know whether the user really agreed the terms of view or not, override the onCheckResult() method in the callback.
     */
    public static void showTermsView(Activity activity, HSPTermsViewStyle style, HSPShowTermsViewCB callback) {
        Log.i(TAG, "showTermsOfUseView(" + style + ")");

        TermsOfUseView.showTermsOfUseView(activity, style, callback);
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Check if user is valid from ixrorio auth server.
     * 
     * @param callback
     *            An HSP callback implemented by user to check user's valid status.
     */
    public static void checkIxrorioUserAuthValid(final HSPIxrorioCheckUserAuthValidCB callback) {
        Log.i(TAG, "checkIxrorioUserAuthValid() :  ");

        // Missing launching info is treated as not logged in. The callback gets 4109 with an empty
        // date and false, and no request is made.
        if (LncInfoManager.getLaunchingInfoMap() == null) {
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       4109,
                                                       "you must login before this action"),
                                   "", false);
            return;
        }

        // Null is tested before emptiness. Both cases mean the check is unavailable in this
        // domain.
        if (LncInfoManager.getCheckAuthUrl() == null || StringUtil.isEmpty(LncInfoManager.getCheckAuthUrl())) {
            Log.d(TAG, "getCheckAuthUrl is null ");
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       4109,
                                                       "we don't allow you use this api in this domain"),
                                   "", false);
            return;
        }

        // The check is allowed only in the Ixrorio domain, or in the NeGame domain when the login
        // IdP is "ixrorio". Every other domain gets 4109.
        if (!HSPServiceDomain.isIxrorio() &&
            !(HSPServiceDomain.isNeGame() && (HSPServiceDomain.isIdpLogin("ixrorio")))) {
            Log.d(TAG, "the Domain is not supported : " + HSPServiceDomain.getServiceDomain());

            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       4109,
                                                       "we don't allow you use this api in this domain"),
                                   "", false);
            return;
        }

        // The member ID becomes the memberId query parameter, so an account without one is
        // rejected before any request.
        if (StringUtil.isEmpty(HSPCore.getInstance().getMemberID())) {
            Log.d(TAG, "getMemberID is null");
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       -2130661376,
                                                       "we don't allow you use this api because you don't have ixrorio ID"),
                                   "", false);
            return;
        }

        // Every path out of the background task below closes this dialog; the early returns above
        // never open it.
        DialogManager.showProgressDialog();

        HSPThreadPoolManager.execute(new Runnable() {

            @Override
            public void run() {

                List<NameValuePair> header = new ArrayList<NameValuePair>();
                header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));

                HttpUtil.HttpResult result = null;

                try {

                    // The member ID is appended as is, without URL encoding, after "memberId=".
                    result = HttpUtil.queryRESTUrlWithGET(LncInfoManager.getCheckAuthUrl() + "?" + "memberId=" +
                                                          HSPCore.getInstance().getMemberID(),
                                                          header,
                                                          HttpUtil.ResponseType.STRING);

                } catch (Exception e) {
                    // Any exception from the request, not only I/O, is reported as 4098 with an
                    // empty date and false.
                    Log.d(TAG, "there is something network error");
                    DialogManager.closeAllProgressDialog();

                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                               HSPHttpClient.ERROR_NETWORK,
                                                               "there is something network error"),
                                           "", false);
                    return;
                }

                // A null result and any HTTP status other than 200 both end in the 4098
                // network-error result below.
                if (result != null && result.getStatusCode() == 200) {
                    final String responseJson = (String)result.getContent();

                    // A body without "{" cannot hold the status object, so it fails with 4103
                    // before any JSON parsing.
                    int startIdx = responseJson.indexOf("{");
                    if (startIdx < 0) {
                        Log.d(TAG, "there is no Data");
                        DialogManager.closeAllProgressDialog();
                        callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                                   4103,
                                                                   "there is no Data"), "", false);
                        return;
                    }

                    // Only the text from the first "{" through the first "}" is parsed, so the
                    // status object must be flat. For example,
                    // cb({"statusCode":0,"isAuthTarget":"Y"}) yields
                    // {"statusCode":0,"isAuthTarget":"Y"}, but a nested object would be cut at its
                    // own closing brace.
                    final String responseJsonData = (String)responseJson.subSequence(responseJson.indexOf("{"),
                                                                                     responseJson.indexOf("}") + 1);
                    Log.d(TAG, "getAuth result: " + responseJson);

                    UiThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {

                                JSONObject json = new JSONObject(responseJsonData);

                                // statusCode is required. If it is missing or not numeric, the
                                // catch below reports 4103.
                                int resultCode = json.getInt("statusCode");

                                // Zero is the only success code. Any other value is passed as the
                                // sub-code of a 61441 result, together with statusMsg.
                                if (resultCode == 0) {

                                    String lastAuthDt = "";
                                    try {
                                        // A missing lastAuthDt is not an error; the callback
                                        // receives "" instead.
                                        lastAuthDt = json.getString("lastAuthDt");
                                        if (lastAuthDt == null) {
                                            lastAuthDt = "";
                                        }
                                    } catch (Exception e) {
                                        lastAuthDt = "";
                                    }

                                    boolean isAuthTarget = false;
                                    // isAuthTarget must be present even on success. "Y" in any
                                    // case means true and anything else means false; a missing key
                                    // turns the whole answer into the 4103 error.
                                    if ("Y".equalsIgnoreCase(json.getString("isAuthTarget"))) {
                                        isAuthTarget = true;
                                    }

                                    callback.onCheckResult(HSPResult.getSuccessResult("HSPSERVICE"),
                                                           lastAuthDt,
                                                           isAuthTarget);
                                } else {
                                    // statusMsg must also be present; otherwise the catch replaces
                                    // the server's code with 4103.
                                    String statusMsg = json.getString("statusMsg");
                                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                                               61441,
                                                                               resultCode,
                                                                               statusMsg),
                                                           "", false);
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "json error : " + e.getMessage());

                                callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                                           4103,
                                                                           "there is no Data"), "", false);
                            }
                        }
                    });

                    // This runs as soon as the parsing task is posted, so the progress dialog can
                    // close before the callback on the UI thread has fired. Every other exit
                    // closes the dialog before calling back.
                    DialogManager.closeAllProgressDialog();
                } else {
                    Log.d(TAG, "there is something network error");
                    DialogManager.closeAllProgressDialog();

                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                               HSPHttpClient.ERROR_NETWORK,
                                                               "there is something network error"),
                                           "", false);

                }

            }
        });

    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Prepare getting ixrorio user's auth valid from "reauth" server.
     * 
     * @return reAuth URL string.
     */
    public static String ixrorioUserAuthValidUrl() {
        Log.i(TAG, "ixrorioUserAuthValidUrl()");

        // Missing launching info is treated as not logged in and returns null. Nothing else is
        // checked before the URL is built.
        if (LncInfoManager.getLaunchingInfoMap() == null) {
            Log.d(TAG, "you must login before this action");
            return null;
        }

        String launchingZone = HSPConfiguration.getInstance(ResourceUtil.getContext()).getLaunchingZone();

        String serverType = null;

        // Zone names match case-insensitively: KAKAOGAME maps to "real", REAL-KR to "real-old" and
        // ALPHA-KR to "alpha". A null or unlisted zone maps to "dev".
        if ("KAKAOGAME".equalsIgnoreCase(launchingZone)) {
            serverType = "real";
        } else if ("REAL-KR".equalsIgnoreCase(launchingZone)) {
            serverType = "real-old";
        } else if ("ALPHA-KR".equalsIgnoreCase(launchingZone)) {
            serverType = "alpha";
        } else {
            serverType = "dev";
        }

        // Example: game number 10, ticket T and member number 5 on REAL-KR give
        // R?gameNo=10&authTicket=T&memberNo=5&hspZone=real-old. The ticket is inserted without
        // encoding.
        return LncInfoManager.getReAuthUrl() + "?" +
               "gameNo=" + HSPCore.getInstance().getGameNo() + "&authTicket=" +
               HSPCore.getInstance().getTicket() + "&memberNo=" +
               HSPCore.getInstance().getMemberNo() + "&hspZone=" + serverType;
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Check if user is valid from toast auth server.
     * 
     * @param callback
     *            An HSP callback implemented by user to check user's valid status.
     */
    public static void checkToastUserAuthValid(final HSPToastCheckUserAuthValidCB callback) {
        Log.i(TAG, "checkToastUserAuthValid() :  ");

        if (LncInfoManager.getLaunchingInfoMap() == null) {
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       4109,
                                                       "you must log in before this action"),
                                   "", false);
            return;
        }

        if (LncInfoManager.getCheckAuthUrl() == null || StringUtil.isEmpty(LncInfoManager.getCheckAuthUrl())) {
            Log.d(TAG, "getCheckAuthUrl is null ");
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       4109,
                                                       "we don't allow you use this api in this domain"),
                                   "", false);
            return;
        }

        // Only the Toast game domain may use this check. Other domains get 4109 before any
        // request.
        if (!HSPServiceDomain.isToastGame()) {
            Log.d(TAG, "the Domain is not supported : " + HSPServiceDomain.getServiceDomain());

            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       4109,
                                                       "we don't allow you use this api in this domain"),
                                   "", false);
            return;
        }

        if (StringUtil.isEmpty(HSPCore.getInstance().getMemberID())) {
            Log.d(TAG, "getMemberID is null");
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                       -2130661376,
                                                       "we don't allow you use this api because you don't have been logged in toastgame"),
                                   "", false);
            return;
        }

        DialogManager.showProgressDialog();

        HSPThreadPoolManager.execute(new Runnable() {

            @Override
            public void run() {

                List<NameValuePair> header = new ArrayList<NameValuePair>();
                header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));

                HttpUtil.HttpResult result = null;

                try {

                    // The query key is idNo, and the member ID is appended without encoding.
                    result = HttpUtil.queryRESTUrlWithGET(LncInfoManager.getCheckAuthUrl() + "?" + "idNo=" +
                                                          HSPCore.getInstance().getMemberID(),
                                                          header,
                                                          HttpUtil.ResponseType.STRING);

                } catch (Exception e) {
                    Log.d(TAG, "there is something network error");
                    DialogManager.closeAllProgressDialog();

                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                               HSPHttpClient.ERROR_NETWORK,
                                                               "there is something network error"),
                                           "", false);
                    return;
                }

                if (result != null && result.getStatusCode() == 200) {
                    final String responseJson = (String)result.getContent();

                    int startIdx = responseJson.indexOf("{");
                    if (startIdx < 0) {
                        Log.d(TAG, "there is no Data");
                        DialogManager.closeAllProgressDialog();
                        callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                                   4103,
                                                                   "there is no Data"), "", false);
                        return;
                    }

                    UiThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Log.i(TAG, "responseJson : " + responseJson);

                                // The whole body is parsed here, not a trimmed slice. The "{"
                                // check above only proves that a brace exists somewhere; any
                                // non-whitespace text before it makes JSONObject throw, which ends
                                // in the json data error result.
                                JSONObject json = new JSONObject(responseJson);

                                // Both "header" and its "resultCode" are required; if either is
                                // missing, the code throws into the catch.
                                JSONObject headerJson = (JSONObject)json.get("header");

                                // resultCode must be a JSON number within int range. A quoted
                                // string or a larger number is not an Integer, so the cast throws
                                // and the catch below reports the json data error code.
                                int resultCode = (Integer)headerJson.get("resultCode");

                                if (resultCode == 0) {

                                    String finalCertifDate = "";
                                    try {
                                        // finalCertifDate and certifTargetYn are read from the top
                                        // level of the response, not from "header".
                                        finalCertifDate = json.getString("finalCertifDate");
                                        if (finalCertifDate == null) {
                                            finalCertifDate = "";
                                        }
                                    } catch (Exception e) {
                                        finalCertifDate = "";
                                    }

                                    boolean certifTargetYn = false;
                                    // "Y" in any case means true. A missing certifTargetYn throws
                                    // and turns a successful header into the json data error.
                                    if ("Y".equalsIgnoreCase(json.getString("certifTargetYn"))) {
                                        certifTargetYn = true;
                                    }

                                    callback.onCheckResult(HSPResult.getSuccessResult("HSPSERVICE"),
                                                           finalCertifDate,
                                                           certifTargetYn);
                                } else {
                                    // The error text comes from header.resultMessage and must be a
                                    // string, or the cast throws into the catch.
                                    String statusMsg = (String)headerJson.get("resultMessage");
                                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                                               61441,
                                                                               resultCode,
                                                                               statusMsg),
                                                           "", false);
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "json error : " + e.getMessage());

                                // The raw body is appended to the error detail so that the
                                // rejected response can be seen.
                                callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                                           -2130657280,
                                                                           "json data error" + responseJson),
                                                       "", false);
                            }
                        }
                    });

                    // This runs as soon as the parsing task is posted, so the dialog may close
                    // before the UI-thread callback runs. The other exits close it first and then
                    // call back.
                    DialogManager.closeAllProgressDialog();
                } else {
                    Log.d(TAG, "there is something network error");
                    DialogManager.closeAllProgressDialog();

                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE",
                                                               HSPHttpClient.ERROR_NETWORK,
                                                               "there is something network error"),
                                           "", false);

                }

            }
        });

    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Prepare getting toast user's auth valid from "reauth" server.
     * 
     * @param type
     *            A type of server URL
     * @return reAuth URL string.
     */
    public static String toastUserAuthValidUrl(HSPUserAuthValidType type) {
        // type must not be null, since toString() is called on it before any check.
        Log.i(TAG, "toastUserAuthValidUrl(" + type.toString() + ")");

        // Validation runs first. On failure it has already logged, reported and shown a toast, and
        // this method returns null.
        if (!checkToastUserAuthValidUrlValidation()) {
            return null;
        }

        String returnURL = getLncReAuthURL();

        // Values are compared by getVal(). HSP_TOAST_REAUTH_TYPE (1) appends "reauth",
        // HSP_TOAST_GOSTOP_REAUTH_TYPE (2) appends "GOSTOP_REAUTH", and any other value appends
        // "Identification"; among the shown constants that is only HSP_TOAST_REAUTH_PAYMENT_TYPE
        // (0).
        if (type.getVal() == HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE.getVal()) {
            returnURL = returnURL + "reauth";

        } else if (type.getVal() == HSPUserAuthValidType.HSP_TOAST_GOSTOP_REAUTH_TYPE.getVal()) {
            returnURL = returnURL + "GOSTOP_REAUTH";

        } else {
            returnURL = returnURL + "Identification";
        }

        return returnURL;
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Prepare getting toast user's auth valid from "reauth" server.
     * 
     * @param extendedURL
     *            A certification reason appended to the server URL
     * @return reAuth URL string.
     */
    public static String toastUserAuthValidUrl(String extendedURL) {
        Log.i(TAG, "toastUserAuthValidUrl(" + extendedURL + ")");

        if (!checkToastUserAuthValidUrlValidation()) {
            return null;
        }

        String retURL = getLncReAuthURL();
        // The caller's text is appended unencoded after "certifReason=", so it must already be
        // URL-safe. For example, "reauth" yields ...&certifReason=reauth.
        retURL += extendedURL;

        return retURL;
    }

    /**
     * Get LncReAuth URL from Lnc info.
     * 
     * @return LncReAuth URL.
     */
    private static String getLncReAuthURL() {

        String autoLoginToken = AuthDataManager.getAutoLoginTokenWithoutObject();
        // The token is passed through getUrlEncodedString before it goes into the query; the
        // client id below is inserted as is.
        autoLoginToken = StringUtil.getUrlEncodedString(autoLoginToken);

        String clientID = LncInfoManager.getIdpClientId();

        String returnURL = LncInfoManager.getReAuthUrl() + "?" + "clientId=" + clientID +
                           "&nextUrl=hsp://closeView" +
                           "&access_token=" + autoLoginToken +
                           "&certifReason=";

        return returnURL;
    }

    /**
     * The checks run in this order and stop at the first failure: launching info, auto-login
     * token, IdP client id, re-auth URL. Each failure logs, sends a stability report and an
     * internal report, posts a toast on the game activity, and returns false.
     */
    private static boolean checkToastUserAuthValidUrlValidation() {

        if (LncInfoManager.getLaunchingInfoMap() == null) {
            Log.e(TAG, "You must login before this action");

            // Code 4114 is shared by the three configuration failures, and 4099 marks the missing
            // token. The same code also appears in the DetailMessage of the internal report.
            HSPBip.reportStabilityIndex("INFO",
                                        "HSP_USER_AUTH_VALID_URL_FAILED",
                                        String.valueOf(4114),
                                        "LncInfoManager.getLaunchingInfoMap() == null");

            Map<String, String> sendDataMap = new HashMap<String, String>();

            sendDataMap.put("DetailMessage",
                            "LncInfoManager.getLaunchingInfoMap() == null, errorcode:" + String.valueOf(4114));

            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.USERAUTH_VALIDURL_FAILED, sendDataMap, null);

            Activity parent = HSPCore.getInstance().getGameActivity();
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent, "Error: Lnc is null.", Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        }

        String autoLoginToken = AuthDataManager.getAutoLoginTokenWithoutObject();
        if (StringUtil.isEmpty(autoLoginToken)) {
            Log.e(TAG, "The auto login token is not exist.");

            HSPBip.reportStabilityIndex("INFO",
                                        "HSP_USER_AUTH_VALID_URL_FAILED",
                                        String.valueOf(4099),
                                        "The auto login token is:" + autoLoginToken +
                                        ", HSPState:" + HSPCore.getInstance().getState());

            Map<String, String> sendDataMap = new HashMap<String, String>();

            sendDataMap.put("DetailMessage", "The auto login token is:" +
                                             autoLoginToken + ", HSPState:" +
                                             HSPCore.getInstance().getState() + ", errorcode:" +
                                             String.valueOf(4099));

            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.USERAUTH_VALIDURL_FAILED, sendDataMap, null);

            Activity parent = HSPCore.getInstance().getGameActivity();
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent, "Error: The login token is null", Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        }

        String clientID = LncInfoManager.getIdpClientId();
        // This check expects a non-null client id, because isEmpty() is called on it directly.
        if (clientID.isEmpty()) {
            Log.e(TAG, "The LncInfoManager.getIdpClientId() is empty");

            HSPBip.reportStabilityIndex("INFO",
                                        "HSP_USER_AUTH_VALID_URL_FAILED",
                                        String.valueOf(4114),
                                        "The LncInfoManager.getIdpClientId() is empty");

            Map<String, String> sendDataMap = new HashMap<String, String>();

            sendDataMap.put("DetailMessage", "The LncInfoManager.getIdpClientId() is empty" +
                                             ", errorcode:" + String.valueOf(4114));

            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.USERAUTH_VALIDURL_FAILED, sendDataMap, null);

            Activity parent = HSPCore.getInstance().getGameActivity();
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent, "Error: The clientId is null.", Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        }

        // This check expects a non-null re-auth URL, because isEmpty() is called on it directly.
        if (LncInfoManager.getReAuthUrl().isEmpty()) {
            Log.e(TAG, "The LncInfoManager.getReAuthUrl() is empty");

            HSPBip.reportStabilityIndex("INFO",
                                        "HSP_USER_AUTH_VALID_URL_FAILED",
                                        String.valueOf(4114),
                                        "The LncInfoManager.getReAuthUrl() is empty");

            Map<String, String> sendDataMap = new HashMap<String, String>();

            sendDataMap.put("DetailMessage", "The LncInfoManager.getReAuthUrl() is empty" +
                                             ", errorcode:" + String.valueOf(4114));

            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.USERAUTH_VALIDURL_FAILED, sendDataMap, null);

            Activity parent = HSPCore.getInstance().getGameActivity();
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent, "Error: ReAuthUrl is null.", Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        }

        return true;
    }

    public static HSPResult convertLoginResultError(HSPResult ret) {
        // Only results with code 73731 are inspected. A null result or any other code is returned
        // unchanged.
        if (ret != null && ret.getCode() == 73731) {
            // Any parse failure leaves ret as it came in.
            try {
                // The detail must be a JSON object whose "errors" holds an array, given either as
                // a JSON array or as a string that contains one; getString returns the array text
                // in both cases.
                JSONObject json = new JSONObject(ret.getDetail());
                JSONArray errors = new JSONArray(json.getString("errors"));
                for (int i = 0; i < errors.length(); i++) {
                    JSONObject error = (JSONObject)errors.get(i);
                    // The first entry with code 88 wins and is remapped to LOGINSERVICE 61449 with
                    // that entry's message. For example, errors
                    // [{"code":12},{"code":88,"message":"m"}] yields "m".
                    if (error.getInt("code") == 88) {
                        ret = HSPResult.getResult("LOGINSERVICE",
                                                  61449,
                                                  error.getString("message"));
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static void showUserCertificationWebview(String certifToken) {

        // A null or empty token makes this call do nothing, with no UI and no log.
        if (certifToken == null || certifToken.isEmpty()) {
            return;
        }

        Log.d(TAG, "showUserCertificationWebview : REQUIRE_IXRORIO_CERTIFICATION");

        String reAuthURL = LncInfoManager.getReAuthUrl();

        if (reAuthURL == null || reAuthURL.isEmpty()) {
            Log.e(TAG, "LncInfoManager.getReAuthUrl() is not exist!");
            return;
        }

        // Example: re-auth URL R and token t give R?certifReason=loginFail&certifToken=t. The
        // reason is fixed and only the token is encoded.
        String certificationUrl = reAuthURL + "?certifReason=loginFail&certifToken=" +
                                  StringUtil.getSafeUrlEncodedString(certifToken);

        Log.d(TAG, "certificationUrl : " + reAuthURL);

        HSPUiUri certificationWebview = HSPUiFactory.getUiUri("webview");
        // The page opens without the HSP web base and without the navigation bar.
        certificationWebview.setParameter("useHSPWebUiBase", "false");
        certificationWebview.setParameter("_gnbShow", "false");
        certificationWebview.setParameter("weburl", certificationUrl);

        HSPUiLauncher.getInstance().launch(certificationWebview);
    }

    /**
     * Show the register UI for a user to check if this is his/her phone.
     * 
     * @param callback
     *            An callback to report HSPRegisterPhoneNumberCB? result. (It is successful if msg.result.isSuccess() == true)
     */
    public static void showDevicePossessionWebView(final HSPRegisterPhoneNumberCB callback) {
        Log.i(TAG, "showDevicePossessionWebView()");
        DevicePossessionWebView.showDevicePossessionWebView(callback);
    }

    /**
     * age result of checkAdult
     */
    private enum CheckAdultResult {
        /** Kid is not permitted by parents */
        HSP_KID_NOT_PERMITTED_BY_PARENTS(0),

        /** Kid is permitted by parents */
        HSP_KID_PERMITTED_BY_PARENTS(1),

        /** Adult */
        HSP_ADULT(2),

        /** Already authenthicated as Adult */
        HSP_ALREADY_AUTHENTICATED_AS_ADULT(3);

        private CheckAdultResult(int val) {
            this.value = val;
        }

        public int getVal() {
            return value;
        }

        private int value;
    };

    /**
     * age result of checkAdult
     */
    public enum HSPAgeRequirement {
        /** Kid is not permitted by parents */
        HSP_KID_NOT_PERMITTED_BY_PARENTS(0),

        /** Kid is permitted by parents */
        HSP_KID_PERMITTED_BY_PARENTS(1),

        /** Adult */
        HSP_ADULT(2),

        /** Already authenthicated as Adult */
        HSP_ALREADY_AUTHENTICATED_AS_ADULT(3);

        private HSPAgeRequirement(int val) {
            this.value = val;
        }

        public int getVal() {
            return value;
        }

        private int value;
    };

    /**
     * Message sent to HSPUtil.alertViewWithAgeRequirement
     */
    public interface HSPAlertViewWithAgeRequirementCB {
        /**
         * @param result
         *            input process result.
         */
        void onCheckResult(HSPAgeRequirement result);
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Check if the user is an adult by asking in a dialog. When the user is not an adult, the user is asked whether the parents permitted.
     * 
     *
     * @param activity
     *            An Activity instance from Android SDK
     * @param callback
     *            A callback implemented by user; The callback reports the result of checking a user's age. CASE 1. the user is an adult. The result is
     *            HSP_ALREADY_AUTHENTICATED_AS_ADULT, HSP_ADULT. CASE 2. the user is kid. Two possible results;
     *            HSP_KID_NOT_PERMITTED_BY_PARENTS, HSP_KID_PERMITTED_BY_PARENTS.
     */
    public static void alertViewWithAgeRequirement(final Activity activity, final HSPAlertViewWithAgeRequirementCB callback) {
        Log.i(TAG, "alertViewWithAgeRequirement()");

        // APP PREFERENCE
        SharedPreferences preferences = PreferenceUtil.getPreferencesWithGameNo();
        // One editor is shared by both button handlers. commit() writes synchronously on the UI
        // thread that handles the click.
        final SharedPreferences.Editor editor = preferences.edit();

        // Skip the dialog if the user was already authenticated as an adult.
        if (preferences.getBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", false)) {
            callback.onCheckResult(HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT);
            return;
        }

        final AlertDialog.Builder builder;

        // The Builder constructor that takes a theme exists only from API 11; older devices get
        // the default dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(activity,
                                              AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        // With cancelling disabled the user must press a button, so back or outside touches cannot
        // close the dialog without the callback firing.
        builder.setCancelable(false);
        builder.setMessage(ResourceUtil.getString("hsp.auth.check.adult"));
        builder.setPositiveButton(ResourceUtil.getString("hsp.auth.check.adult.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != editor) {
                    // Storing false explicitly keeps the skip check at the top from firing on the
                    // next call.
                    editor.putBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", false);
                    editor.commit();
                }

                // The same builder is reused: its message and both buttons are replaced, and the
                // show() below builds a second dialog that asks about parental permission. This
                // path stores false, so the question is asked again on the next call.
                builder.setMessage(ResourceUtil.getString("hsp.auth.check.adult.permit"));
                builder.setPositiveButton(ResourceUtil.getString("hsp.auth.check.adult.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCheckResult(HSPAgeRequirement.HSP_KID_PERMITTED_BY_PARENTS);
                    }
                });

                builder.setNegativeButton(ResourceUtil.getString("hsp.auth.check.adult.no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCheckResult(HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS);
                    }
                });

                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();
                    }
                });
            }
        });
        builder.setNegativeButton(ResourceUtil.getString("hsp.auth.check.adult.no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button of the first dialog marks the user as adult. The callback runs
                // before the flag is committed.
                callback.onCheckResult(HSPAgeRequirement.HSP_ADULT);
                if (null != editor) {
                    editor.putBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", true);
                    editor.commit();
                }
            }
        });

        // The dialog is shown on the UI thread, so this method may be called from another thread;
        // the builder itself is configured on the calling thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    /**
     * Message sent to HSPUtil.getAddressBookInfosCount
     */
    public interface HSPAddressBookInfosCountCB {
        /**
         * @param count
         *            the total number of contacts in the address book of your device.
         * @param result
         *            the response result msg.
         */
        void onReceive(int count, HSPResult result);
    }

    /**
     * Message sent to HSPUtil.getAddressBookInfos
     */
    public interface HSPAddressBookInfosCB {
        /**
         * @param contacts
         *            A list of AddressBookInfo.
         * @param result
         *            the response result msg.
         */
        void onReceive(List<AddressBookPersonalInfo> contacts, HSPResult result);
    }

    /**
     * Message sent to HSPUtil.getMyPhoneNumber
     */
    public interface HSPMyPhoneNumberCB extends HSPPhoneNumberCB {
    }

    /**
     * Message sent to HSPUtil.getRegisteredPhoneNumberByMemberNo
     */
    public interface HSPPhoneNumberCB {
        /**
         * @param phoneNumber
         *            A phoneNumber of specified memberNo.
         * @param result
         *            The result of method invocation (HSPUtil.getRegisteredPhoneNumberByMemberNo) msg.
         */
        void onReceive(String phoneNumber, HSPResult result);
    }

    /** @ingroup HSP_API
    *  @brief
    * Message sent to HSPUtil.registerMyPhoneNumber */
    public interface HSPRegisterPhoneNumberCB {
        /**
         * @param result
         *            The result of method invocation (HSPUtil.registerMyPhoneNumber) msg.
         */
        void onReceive(HSPResult result);
    }

    /**
     * 
     * @ingroup HSP_API
     *  @brief
     * Get the number of contacts in the address book.
     * READ_CONTACTS Permissions (Basic Permissions)
     * 
     * @see HSPAddressBookInfosCountCB
     * @param callback
     *            HSPAddressBookInfosCountCB A callback method which will be called when an external call is finished.
     */
    public static void getAddressBookInfosCount(final HSPAddressBookInfosCountCB callback) {
        Log.i(TAG, "getAddressBookInfosCount()");

        String permission = Manifest.permission.READ_CONTACTS;
        // The permission is checked before any contact query; without it the callback gets a count
        // of 0 and 16401.
        if (false == canPermissionMethod(permission)) {

            HSPResult result = null;
            result = HSPResult.getResult("SNS",
                                         16401,
                                         "requires android.permission.READ_CONTACTS");
            callback.onReceive(0, result);
            return;
        }

        AddressBookUtil.loadContactsCount(new AddressBookUtil.ContactsCountCB() {

            @Override
            public void onResult(int count, HSPResult result) {
                // On failure the count is forced to 0, whatever the loader reported.
                if (result.isSuccess()) {
                    callback.onReceive(count, result);
                } else {
                    callback.onReceive(0, result);
                }
            }
        });
    }

    /** @ingroup HSP_API
     *  @brief
     * Get the address book info by using 'query()' of android's ContentProvider.<br/>
     * On Android, the uniqueKey is contactID that could be changed in each user's device. <br/>
     * READ_CONTACTS Permissions (Basic Permissions) <br/>
     * <br/>
     * 
     * @see HSPAddressBookInfosCB
     * @param startIndex
     *            Start index
     * @param pageSize
     *            Page size
     * @param callback
     *            HSPAddressBookInfosCB A callback methode which will be called when external call is finished.
     */
    public static void getAddressBookInfos(int startIndex, int pageSize,
                                           final HSPAddressBookInfosCB callback) {

        Log.i(TAG, "getAddressBookInfos()");

        String permission = Manifest.permission.READ_CONTACTS;
        // The permission is checked before any contact query; without it the callback gets a null
        // list and 16401.
        if (false == canPermissionMethod(permission)) {
            HSPResult result = null;
            result = HSPResult.getResult("SNS",
                                         16401,
                                         "requires android.permission.READ_CONTACTS");
            callback.onReceive(null, result);
            return;
        }

        AddressBookUtil.loadContacts(startIndex, pageSize, new AddressBookUtil.ContactsCB() {

            @Override
            public void onResult(List<AddressBookPersonalInfo> contacts, HSPResult result) {
                // On failure the list is forced to null, whatever the loader returned.
                if (result.isSuccess()) {
                    callback.onReceive(contacts, result);
                } else {
                    callback.onReceive(null, result);
                }

            }
        });

    }

    /** ***********************************
     * @name Phone number
     *************************************/
    /**
     * @ingroup HSP_API
     *  @brief
     * The method is to get your phone number.
     * READ_PHONE_STATE Permissions (Basic Permissions)
     * @see HSPMyPhoneNumberCB
     * @param callback HSPMyPhoneNumberCB A callback methode which will be called when external call is finished.
     */
    public static void getMyPhoneNumber(final HSPMyPhoneNumberCB callback) {
        Log.i(TAG, "getMyPhoneNumber()");
        String permission = Manifest.permission.READ_PHONE_STATE;
        // Without READ_PHONE_STATE the callback gets null and 16401, and the device is not
        // queried.
        if (false == canPermissionMethod(permission)) {
            HSPResult result = null;
            result = HSPResult.getResult("SNS",
                                         16401,
                                         "requires android.permission.READ_PHONE_STATE");
            callback.onReceive(null, result);
            return;
        }

        // The number is requested in E.164 form. A null or empty answer gives 61444.
        String myPhoneNumber = DeviceInfoUtil.getPhoneNumberE164(ResourceUtil.getContext());

        if (TextUtils.isEmpty(myPhoneNumber)) {
            HSPResult result = HSPResult.getResult("SNS",
                                                   61444,
                                                   "Can't get device phone number");
            callback.onReceive(null, result);
        } else {
            HSPResult result = HSPResult.getSuccessResult("SNS");
            callback.onReceive(myPhoneNumber, result);
        }
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * The method is to register your phone number to the logged in user.
     * READ_PHONE_STATE Permissions (Basic Permissions)
     * @see HSPRegisterPhoneNumberCB
     * @param callback
     *            A callback methode which will be called when external call is finished.
     */
    public static void registerMyPhoneNumber(final HSPRegisterPhoneNumberCB callback) {
        Log.i(TAG, "registerMyPhoneNumber()");
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (false == canPermissionMethod(permission)) {
            HSPResult result = null;
            result = HSPResult.getResult("SNS",
                                         16401,
                                         "requires android.permission.READ_PHONE_STATE");
            callback.onReceive(result);
            return;
        }

        // The steps run in order: permission, then guest login, then the device number. Guest
        // accounts get 4106 before the device is queried.
        if (HSPCore.getInstance().isGuestLogin()) {
            HSPResult result = HSPResult.getResult("SNS",
                                                   4106,
                                                   "It is not supported in guest login.");
            callback.onReceive(result);
            return;
        }

        String myPhoneNumber = DeviceInfoUtil.getPhoneNumberE164(ResourceUtil.getContext());
        if (TextUtils.isEmpty(myPhoneNumber)) {
            HSPResult result = HSPResult.getResult("SNS",
                                                   61444,
                                                   "PhoneNo is null.");
            callback.onReceive(result);
            return;
        }
        // The result of registration arrives on a pool thread, not on the caller's thread.
        mappingMobileNoToToast(myPhoneNumber, callback);
    }

    /**
     * @ingroup HSP_API
     *  @brief
     * Get the phone number registered on ixrorio phone number authentication service by passing memberNo of HSP.
     * 
     * @param memberNo
     *            memberNo of HSP.
     * @see HSPPhoneNumberCB
     * @param callback
     *             A callback methode which will be called when external call is finished.
     */
    public static void getRegisteredPhoneNumberByMemberNo(final long memberNo, final HSPPhoneNumberCB callback) {

        // The member number must be at least 1. A missing HSPCore or a smaller number fails at
        // once, and no request is sent.
        Log.i(TAG, "getMobileNoListByMemberNoList(" + memberNo + ")");
        // check null
        if (HSPCore.getInstance() == null) {
            Log.w(TAG, "HSPCore.getInstance() == null");
            callback.onReceive(null,
                               HSPResult.getResult("HSPSERVICE",
                                                   4101,
                                                   "HSPCore is not exist"));
            return;
        }
        // check params
        if (memberNo < 1) {
            Log.w(TAG, "memberNo < 1");
            callback.onReceive(null,
                               HSPResult.getResult("HSPSERVICE",
                                                   131122,
                                                   "You gave wrong member number"));
            return;
        }

        // If callback is null, every branch is skipped and only a log line is written.
        HSPResHandler resHandler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resBuf) {
                Log.i(TAG, "requestGetMobileNoListByMemberNoList.onReceive()");
                AnsGetMobileNoListByMemberNoList ansMsg = null;
                if (callback != null) {
                    if (result == null) {
                        callback.onReceive(null,
                                           HSPResult.getResult("HSPSERVICE",
                                                               61441,
                                                               "result is null"));
                    } else if (result.isSuccess()) {
                        Log.d(TAG, "result.isSuccess() == true");
                        // The body is decoded only on transport success; the header status is then
                        // checked separately.
                        ansMsg = new AnsGetMobileNoListByMemberNoList();
                        MashupMessageUtil.load(ansMsg, resBuf);

                        if (ansMsg != null && ansMsg.header != null) {
                            // if http status is 0
                            if (ansMsg.header.status == 0) {
                                Log.d(TAG, "http status == 0");
                                try {
                                    // Copying the map means a null mobileNoMap throws here, and
                                    // the catch below reports that as 61441.
                                    Map<Long, String> resultMap = new HashMap<Long, String>(ansMsg.mobileNoMap);
                                    Log.v(TAG, "resultMap ::");
                                    String memberPhoneNumber = null;
                                    for (Map.Entry<Long, String> elem : resultMap.entrySet()) {
                                        try {
                                            Log.v(TAG, "    " + String.valueOf(elem.getKey()) + " : " + elem.getValue());
                                            // memberNo is boxed to Long, so equals matches the map
                                            // keys. An entry with a matching key but an empty
                                            // value is ignored and ends in 61700; a null key
                                            // throws, and that entry is skipped.
                                            if (elem.getKey().equals(memberNo) &&
                                                !TextUtils.isEmpty(resultMap.get(memberNo))) {
                                                memberPhoneNumber = resultMap.get(memberNo);
                                                Log.v(TAG, "callback.onReceive(" + memberPhoneNumber + ")");
                                                callback.onReceive(resultMap.get(memberNo), result);
                                                return;
                                            }
                                        } catch (NullPointerException e) {
                                        }
                                    }
                                    // Reached when no entry has this member number with a
                                    // non-empty phone number.
                                    String errorMsg = "The resultMap does not have the key : " + memberNo;
                                    Log.w(TAG, errorMsg);
                                    callback.onReceive(null,
                                                       HSPResult.getResult("HSPSERVICE",
                                                                           61700,
                                                                           errorMsg));
                                    return;
                                } catch (Exception e) {
                                    Log.w(TAG, "Exeption : " + e.getMessage());
                                    callback.onReceive(null,
                                                       HSPResult.getResult("HSPSERVICE",
                                                                           61441,
                                                                           "Can't convert resultMap to HashMap<Long, String> : " +
                                                                           e.getMessage()));
                                    return;
                                }

                            } else if (ansMsg.header.status == 73747) {
                                // ixrorio result code 73747
                                String errorMsg = "Error occurred. Because this memberNO is invalid or Guest user's memberNO.";
                                Log.w(TAG, errorMsg);
                                callback.onReceive(null,
                                                   HSPResult.getResult("HSPSERVICE",
                                                                       131122,
                                                                       ansMsg.header.status,
                                                                       errorMsg));
                            } else {
                                // if http status is not 0
                                Log.w(TAG, "http status != 0");
                                // Any other non-zero status is carried as the sub-code of 4116.
                                callback.onReceive(null,
                                                   HSPResult.getResult("HSPSERVICE",
                                                                       4116,
                                                                       ansMsg.header.status,
                                                                       "http error : " + ansMsg.header.status));
                                return;
                            }
                        } else {
                            // if http status is null
                            Log.w(TAG, "http status == null");
                            callback.onReceive(null,
                                               HSPResult.getResult("HSPSERVICE",
                                                                   4116,
                                                                   "http status == null"));
                            return;
                        }
                    } else {
                        Log.w(TAG, "result.errorCode = " + result.getCode());
                        callback.onReceive(null,
                                           HSPResult.getResult("HSPSERVICE",
                                                               61441,
                                                               result.getCode(),
                                                               result.getDetail()));
                    }
                } else {
                    Log.d(TAG, "Callback is null");
                }
            }
        };

        // The request takes a list, but only this one member number is sent.
        List<Long> memberNoList = new ArrayList<Long>();
        memberNoList.add(memberNo);

        ReqGetMobileNoListByMemberNoList reqMsg = new ReqGetMobileNoListByMemberNoList();
        // The header is filled first, then the game number and the member list.
        MashupMessageUtil.makeHeader(reqMsg.header);
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.memberNoList.addAll(memberNoList);

        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * mapping phone number to toast internal system
     * 
     * @param phoneNo
     *            the phone number of the device in E164 format.
     * @param callback
     *            call back function
     */

    private synchronized static void mappingMobileNoToToast(final String phoneNo, final HSPRegisterPhoneNumberCB callback) {

        // synchronized covers only reading this URL and queuing the task. The request itself runs
        // on a pool thread outside the lock.
        final String mappingMobileNoURL = LncInfoManager.getMappingMobileNoUrl();
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> header = new ArrayList<NameValuePair>();
                header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));

                String hspClientId = null;
                String toastToken = null;
                // Any exception here leaves one or both values null, and the empty check below
                // turns that into a 4099 result.
                try {
                    hspClientId = LncInfoManager.getIdpClientId();
                    toastToken = AuthDataManager.loadLoginAuthDataNeo().getAutoLoginToken();
                } catch (Exception e) {}

                if (TextUtils.isEmpty(hspClientId) || TextUtils.isEmpty(toastToken)) {
                    // toast token is null.
                    Log.d(TAG, "The hspClientId or toastToken is null.");
                    // The detail text contains the client id and token values as they were read.
                    HSPResult hspResult = HSPResult.getResult("SNS",
                                                              4099,
                                                              "The hspClientId or toastToken is null.(" + hspClientId + ","
                                                                      + toastToken + ")");
                    callback.onReceive(hspResult);
                    return;
                }

                // The token and phone number go through getUrlEncodedString; the client id is
                // appended as is.
                String fullURL = mappingMobileNoURL + "?" + "access_token=" +
                                 StringUtil.getUrlEncodedString(toastToken) + "&" + "mobileNo=" +
                                 StringUtil.getUrlEncodedString(phoneNo) + "&" +
                                 "client_id=" + hspClientId;

                // This runs on the pool thread, so every callback in this task is called off the
                // UI thread.
                HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(fullURL, header, HttpUtil.ResponseType.STRING);

                // Success requires HTTP 200 and a JSON "header" whose resultCode is 0.
                if (result != null && result.getStatusCode() == 200) {
                    final String responseContent = (String)result.getContent();

                    int startIdx = responseContent.indexOf("{");
                    if (startIdx < 0) {
                        // return When it is Empty with fail.
                        Log.d(TAG, "responseContent:" + responseContent);
                        HSPResult hspResult = HSPResult.getResult("SNS",
                                                                  4103,
                                                                  "The response is invalid.(Not Josn format)");
                        callback.onReceive(hspResult);
                        return;
                    }

                    // The slice runs from the first "{" to the last "}", so the nested "header"
                    // object survives and any wrapper text around the JSON is dropped. For
                    // example, cb({"header":{"resultCode":0}}) becomes
                    // {"header":{"resultCode":0}}.
                    String responseJson = (String)responseContent.subSequence(responseContent.indexOf("{"),
                                                                              responseContent.lastIndexOf("}") + 1);
                    Log.d(TAG, "responseJson:" + responseJson);
                    JSONObject json;
                    try {
                        json = new JSONObject(responseJson);
                        // A response without "header" is reported as 4103.
                        if (json.has("header")) {
                            JSONObject responseHeader = json.getJSONObject("header");
                            // A missing resultCode or resultMessage throws JSONException, and the
                            // catch below reports 4103.
                            int resultCode = responseHeader.getInt("resultCode");
                            String resultMessage = responseHeader.getString("resultMessage");

                            // Non-zero codes become SNS 135168, carrying the server's code and
                            // message.
                            if (resultCode != 0) {
                                Log.d(TAG, "responseHeader:" + responseHeader);
                                HSPResult hspResult = HSPResult.getResult("SNS",
                                                                          135168,
                                                                          resultCode, resultMessage);
                                callback.onReceive(hspResult);
                                return;
                            }
                            Log.d(TAG, "The register is success. " + responseHeader);
                            HSPResult hspResult = HSPResult.getSuccessResult("SNS");
                            callback.onReceive(hspResult);
                            return;
                        }
                        Log.d(TAG, "header is null");
                        HSPResult hspResult = HSPResult.getResult("SNS",
                                                                  4103,
                                                                  "The response is invalid json(header is null)");
                        callback.onReceive(hspResult);
                        return;
                    } catch (JSONException e) {
                        HSPResult hspResult = HSPResult.getResult("SNS",
                                                                  4103,
                                                                  "The response is invalid json(JSONException)");
                        callback.onReceive(hspResult);
                        return;
                    }

                } else {
                    // Transport failures report 4097. The status is appended only when a result
                    // exists, e.g. "(httpstatus:500)".
                    String resultContent = "null";
                    String errorStatusText = "";
                    if (result != null) {
                        errorStatusText = "(httpstatus:" + result.getStatusCode() + ")";
                        resultContent = (String)result.getContent();
                        if (TextUtils.isEmpty(resultContent)) {
                            resultContent = "null";
                        }
                    }
                    Log.d(TAG, "The register is failed. responseJson : " + resultContent);
                    HSPResult hspResult = HSPResult.getResult("SNS",
                                                              4097,
                                                              "there is something network error" + errorStatusText);
                    callback.onReceive(hspResult);
                    return;
                }
            }
        });
    }

    /**
     * check permission
     * 
     * @param permission
     *            android permission.
     * @return true or false
     */
    private static boolean canPermissionMethod(String permission) {

        Log.d(TAG, "canPermissionMethod : " + permission);

        // process 1
        if (permission == null || permission.length() == 0) {
            Log.d(TAG, "canPermissionMethod return  false. process1.");
            return false;
        }

        // process 2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat
                             .checkSelfPermission(HSPCore.getInstance().getGameActivity(), permission)
                != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "canPermissionMethod return false. process2");
                return false;
            } else {
                Log.d(TAG, "canPermissionMethod return  true. process2");
                return true;
            }
        }

        // process 3
        Log.d(TAG, "canPermissionMethod return. process3");
        // Below API 23, this reflects grants made at install time. checkCallingOrSelfPermission
        // also passes when the calling process holds the permission.
        int permissionFlag = ResourceUtil.getContext().checkCallingOrSelfPermission(permission);
        if (permissionFlag != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /** ***********************************
     * @name Phone number method End
     *************************************/

    /**
     *  @private 
     * Show toast message */
    public static void showToastMessage(final Activity gameActivity, final String toastMessage, final int duration) {
        // This can be called from any thread; the toast is posted to the game activity's UI
        // thread.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(gameActivity, toastMessage, duration).show();
            }
        });
    }

    /**
     *  @ingroup HSP_API
     *  @brief
     * method to Send SMS 
     * @param phoneNumber
     *            Sent destination phone number
     * @param inviteMessage
     *            Message to send
     */
    public static void sendSMSToPhoneNumber(String phoneNumber, String inviteMessage) {

        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            Uri uri = Uri.parse("sms:" + phoneNumber);
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            intent.putExtra("sms_body", inviteMessage);
            // If no app handles the sms: URI or anything else throws, a toast on the game activity
            // is shown instead.
            ResourceUtil.getContext().startActivity(intent);
        } catch (Exception e) {
            Activity parent = HSPCore.getInstance().getGameActivity();
            showToastMessage(parent, "You can not run the app sms.", Toast.LENGTH_SHORT);
        }
    }

    /**
     *  @private 
     * Clear cookie by domain name */
    public static void clearCookiesForDomain(String domain) {
        CookieManager cookieManager = CookieManager.getInstance();

        // Get cookies for current website
        String cookies = cookieManager.getCookie(domain);

        // If no cookies, there's no reason to go any further
        if (cookies == null)
            return;

        // Delete every individual cookie for this website
        for (String cookie : cookies.split(";")) {
            // Only the part before the first "=" is used as the name, so values that contain "="
            // do not change it.
            String[] cookieParts = cookie.split("=");
            if (cookieParts.length > 0) {

                // An empty value with an expiry date in the past makes the cookie manager drop the
                // cookie. For example, "sid=abc; lang=ko" produces "sid=;expires=..." and
                // "lang=;expires=...".
                String newCookie = cookieParts[0].trim()
                                   + "=;expires=Sat, 1 Jan 1800 00:00:01 UTC;";
                cookieManager.setCookie(domain, newCookie);

            }
        }
    }

    /** 
     *  @private 
     * @brief
     * HSP HackingTool types
     *  */
    public class HSPHackingToolType {
        /** no. */
        public final static int NONE = 0x0000;
        /** phone rooting. */
        public final static int ROOTING = 0x0001;
        /** memory hacking. */
        public final static int CHEATING = 0x0002;
        /** mobizen screen mirroring. */
        public final static int MOBIZEN = 0x0004;
        /** bluestacks android app player. */
        public final static int BLUESTACKS = 0x0008;
        /** android emulator. */
        public final static int AVD = 0x0016;
        /** debugging. */
        public final static int ADB = 50;
        /** Integrity check. */
        public final static int INTEGRITY = 100;
        /** all types. */
        public final static int ALL = 0x00FFFF;
    }

    /** @ingroup HSP_API
     *  @brief
     * Callback of result for HSPUtil.downloadImage() method. */
    public interface HSPDownloadImageCB {

        /**
         * Success is when result.isSuccess is true. result.detail is null. (called UI Thread)
         * 
         * @param image
         *            Downloaded image
         * @see HSPResult
         */
        void onImageDownload(Bitmap image, HSPResult result);
    }

    /** @ingroup HSP_API
     *  @brief
     * Callback for
     * HSPUtil::getTermsOfService() method. */
    public interface HSPTermsOfServiceCB {
        /**
         * @param terms
         *            List of the information of each HSP Terms of Service agreement
         * @param result
         *            Success is when result.isSuccess() is true
         * @see HSPTermsOfService
         * @see HSPTermsOfServiceCB
         */
        void onReceive(List<HSPTermsOfService> terms, HSPResult result);
    }

    /** @ingroup HSP_API
     *  @brief
     * Result of jogaWebView() method. */
    public enum HSPJogaResult {

        /** Agree into the terms */
        HSP_JOGA_AGREE(0),

        /** Cancel or close webview */
        HSP_JOGA_CANCELED(1),

        /** Already agreed by user */
        HSP_JOGA_ALREADY_AGREED(2);

        private HSPJogaResult(int val) {
            this.value = val;
        }

        public int getVal() {
            return value;
        }

        private int value;

    };

    /** @ingroup HSP_API
     *  @brief
     * Callback of result for HSPUtil.jogaWebView() method. */
    public interface HSPJogaWebViewCB {

        /**
         * @param result
         *            -# Success : HSP_JOGA_ALREADY_AGREED. user already agree the terms before. -# open WebView:
         *            open and agree to the terms HSP_JOGA_AGREE, Cancel or close webview HSP_JOGA_CANCELED
         * @see HSPJogaResult
         */
        void onResult(HSPJogaResult result);
    }

    /** @ingroup HSP_API
     *  @brief
     * Type of user authentication validation */
    public enum HSPUserAuthValidType {
        /** Reauth type for payment. */
        HSP_TOAST_REAUTH_PAYMENT_TYPE(0),

        /** Reauth type for user authentication. */
        HSP_TOAST_REAUTH_TYPE(1),

        /** Reauth type for gostop payment. */
        HSP_TOAST_GOSTOP_REAUTH_TYPE(2);

        /**
         * toastUserAuthValidUrl compares these through getVal(), so each value must stay distinct.
         */
        private HSPUserAuthValidType(int val) {
            this.value = val;
        }

        public int getVal() {
            return value;
        }

        private int value;

    };

    /** @ingroup HSP_API
     *  @brief
     * Callback of result for HSPUtil.checkIxrorioUserAuthValid() method. */
    public interface HSPIxrorioCheckUserAuthValidCB {

        /**
         * @param result
         *            result of getting ixrorio 'reauth' server.
         * @param lastAuthDate
         *            The "lastAuthDt" value of the response, or an empty string
         * @param isAuthTarget
         *            true if the "isAuthTarget" value of the response is "Y".
         */
        void onCheckResult(HSPResult result, String lastAuthDate, boolean isAuthTarget);
    }

    /** @ingroup HSP_API
     *  @brief
     * Callback of result for HSPUtil.checkToastUserAuthValid() method. */
    public interface HSPToastCheckUserAuthValidCB {

        /**
         * @param result
         *            result of getting toast 'reauth' server.
         * @param finalCertifDate
         *            The "finalCertifDate" value of the response, or an empty string
         * @param certifTarget
         *            true if the "certifTargetYn" value of the response is "Y".
         */
        void onCheckResult(HSPResult result, String finalCertifDate, boolean certifTarget);
    }

    /** @ingroup HSP_API
     *  @brief
     * Callback of HSPUtil.showTermsView() */
    public interface HSPShowTermsViewCB {

        /**
         * @param isAgreed
         *            true or false which means whether the user agreed or not.
         */
        void onCheckResult(Boolean isAgreed);
    }

    /** @ingroup HSP_API
     *  @brief
     * Callback of HSPUtil.showTermsOfUseWebview() */
    public interface HSPTermsOfUseWebviewCB {

        /**
         * @param isAgreed
         *            true or false which means whether the user agreed or not.
         * @param resultJson
         *            JSONObject returned by the terms of use webview
         */
        void onCheckResult(Boolean isAgreed, JSONObject resultJson);
    }

    /**
     * Callback of HSPUtil.alertViewWithToastTerms() */
    public interface HSPAlertViewWithToastTermsCB extends HSPShowTermsViewCB {
    }

}
