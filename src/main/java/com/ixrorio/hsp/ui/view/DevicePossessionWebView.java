/*
 * Runs a device-possession check by opening a web page in an HSP web view and reporting the
 * outcome to a caller's callback. showDevicePossessionWebView checks the preconditions, builds the
 * page URL with the auto-login token and client id, launches the view and registers a close
 * listener. When a page from the configured address finishes loading, onPageFinished injects a
 * script that passes the body text to the JavaScript bridge. getHTMLBody parses that text as JSON
 * into an HSPResult, stores it in AppBundle under RETURN_PARAM and closes the view. The close
 * listener then takes that stored result, or reports a termination error if there is none, and
 * passes it to the callback on the UI thread.
 */
package com.ixrorio.hsp.ui.view;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.util.AndroidVersionUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hspls.api.AuthDataManager;

import org.json.JSONObject;

/**
 * Device Possession WebView.
 */
public class DevicePossessionWebView extends HSPWebView {

    static final String TAG = DevicePossessionWebView.class.getSimpleName();

    /**
     * Page scripts see the bridge as window.GetJavaScriptInterface, and the injected URL must use
     * the same name.
     */
    private static final String JS_INTERFACE_NAME = "GetJavaScriptInterface";
    private static final String JS_METHOD_NAME = "getHTMLBody";
    /**
     * This expression runs inside the page and yields the visible text of the first body element,
     * which is expected to be a JSON document.
     */
    private static final String JS_PARAM = "document.getElementsByTagName('body')[0].innerText";

    public static final String HTML_BODY = "htmlbody";
    public static final String RETURN_PARAM = "returnParam";

    /**
     * Set on the UI thread in onPageFinished and read and cleared in the bridge method, which
     * Android runs on a separate bridge thread, so the field is volatile.
     */
    private volatile boolean mBodyRequested = false;

    public DevicePossessionWebView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "DevicePossessionWebView : " + uri);
        // The bridge is registered in the constructor, before any page loads, so the injected
        // script can find it.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), JS_INTERFACE_NAME);
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void getHTMLBody(String body) {
            // Page scripts can call the bridge at any time, and any call not preceded by an
            // injection is ignored.
            if (!mBodyRequested) {
                return;
            }
            // The flag is cleared before parsing, so each injection handles at most one call, even
            // when the body turns out to be unusable.
            mBodyRequested = false;
            if (body != null && body.length() > 0) {
                Log.i(TAG, "htmlBody :: " + body);
                try {
                    // The expected shape is {"header":{"resultCode":0,"resultMessage":"..."}}. A
                    // resultCode of 0 gives success, and any other value, such as 3, gives error
                    // 135168 with the server's message.
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject headerJson = jsonObject.getJSONObject("header");

                    long resultCode = headerJson.getLong("resultCode");
                    String resultMessage = headerJson.getString("resultMessage");

                    HSPResult result;
                    if (resultCode == 0) {
                        result = HSPResult.getSuccessResult("SNS");
                    } else {
                        result = HSPResult.getResult("SNS", 135168, resultMessage);
                    }

                    // The result is stored before closeView so that the close listener in
                    // showDevicePossessionWebView can find it.
                    AppBundle.setBundle(RETURN_PARAM, result);
                    closeView();

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * With this class's constants, the method yields
     * "javascript:window.GetJavaScriptInterface.getHTMLBody(document.getElementsByTagName('body')[0].innerText);".
     * The arguments are joined in without escaping.
     */
    public static String getJavaScriptURL(final String jsInterfaceName, final String jsMethodName, final String jsParam) {
        String url = "javascript:" + "window." + jsInterfaceName + "." + jsMethodName + "(" + jsParam + ");";
        Log.d(TAG, "JavaScriptURL : " + url);
        return url;
    }

    @Override
    protected void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.d(TAG, "onPageFinished : " + url);

        String jsUrl = getJavaScriptURL(JS_INTERFACE_NAME, JS_METHOD_NAME, JS_PARAM);
        // Only pages on the configured scheme, host and port get the injection, so pages on other
        // hosts never trigger the bridge request.
        if (!jsUrl.isEmpty() && isDevicePossessionPage(url)) {
            mBodyRequested = true;
            webView.loadUrl(jsUrl);
        }
    }

    private static boolean isDevicePossessionPage(String url) {
        String baseUrl = LncInfoManager.getDevicePossessionUrl();
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri expected = Uri.parse(baseUrl);
        Uri actual = Uri.parse(url);
        String expectedScheme = expected.getScheme();
        String expectedHost = expected.getHost();
        return expectedScheme != null && expectedHost != null
                && expectedScheme.equalsIgnoreCase(actual.getScheme())
                && expectedHost.equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    /**
     * The result goes into AppBundle before closing, so the close listener delivers it instead of
     * the generic termination error.
     */
    private void closeCurrentView(HSPResult result) {
        Log.d(TAG, "close DevicePossessionWebView : " + result);
        AppBundle.setBundle(RETURN_PARAM, result);
        closeView();
    }

    @Override
    protected void onBackButtonPressed() {
        // Code 16389 marks a close by the user through the back button.
        HSPResult result = HSPResult.getResult(
                "SNS",
                16389,
                "User closed DevicePossessionWebView.");
        closeCurrentView(result);
    }

    /**
     * Each failed precondition calls the callback at once and returns without launching any view.
     * Otherwise the result arrives later, through the close listener.
     */
    public static void showDevicePossessionWebView(final HSPUtil.HSPRegisterPhoneNumberCB callback) {
        Log.i(TAG, "showDevicePossessionWebView");

        if (!AndroidVersionUtil.isHoneyCombAndAbove()) {
            HSPResult result = HSPResult.getResult(
                    "SNS", 4106,
                    "Under API 11(OS 2.X) cannot run the webview with javascript. So the 'DevicePossession' is not usable.");
            callback.onReceive(result);
            return;
        }

        if (HSPCore.getInstance().isGuestLogin() == true) {
            HSPResult result = HSPResult.getResult(
                    "SNS", 4106,
                    "It is not supported in guest login.");
            callback.onReceive(result);
            return;
        }

        if (HSPCore.getInstance().getState() != HSPState.HSP_STATE_ONLINE) {
            HSPResult result = HSPResult.getResult(
                    "SNS", 4105,
                    "Not logged in HSP.");
            callback.onReceive(result);
            return;
        }

        // The token is URL-encoded because it is placed in the query string.
        String access_token = AuthDataManager.getAutoLoginTokenWithoutObject();
        if (!StringUtil.isEmpty(access_token)) {
            access_token = StringUtil.getSafeUrlEncodedString(access_token);
        } else {
            HSPResult result = HSPResult.getResult(
                    "SNS", 4099,
                    "The auto login token is not exist.");
            callback.onReceive(result);
            return;
        }

        String client_id = LncInfoManager.getIdpClientId();
        if (client_id.isEmpty()) {
            HSPResult result = HSPResult.getResult(
                    "SNS", 4099,
                    "The LncInfoManager.getIdpClientId() is empty.");
            callback.onReceive(result);
            return;
        }

        String devicePossessionUrl = LncInfoManager.getDevicePossessionUrl();
        // The base URL must not already contain a query, because "?" is appended directly.
        String url = devicePossessionUrl +
                "?access_token=" + access_token +
                "&client_id=" + client_id;

        // the full url carries the access token, so only the base url is logged
        Log.d(TAG, "devicePossessionWebview : " + devicePossessionUrl);

        // The same HSPUiUri instance is kept so the close listener can recognise this view by
        // identity.
        final HSPUiUri devicePossessionUri = HSPUiFactory.getUiUri("device.possession.view");
        devicePossessionUri.setParameter("useHSPWebUiBase", "false");
        devicePossessionUri.setParameter("_gnbShow", "false");
        devicePossessionUri.setParameter("weburl", url);
        devicePossessionUri.setParameter(HSPUiUri.HSPUiUriParameterKey.FORCE_CLOSEVIEW_EVENT, "true");

        HSPUiLauncher.getInstance().launch(devicePossessionUri);

        // The listener is registered after launch and hears every close event, so it reacts only
        // to a null URI or this exact view.
        ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
            @Override
            public void onCloseView(HSPUiUri uiUri) {
                if (uiUri == null || uiUri == devicePossessionUri) {
                    Log.d(TAG, "CloseViewEvent.onCloseView: " + uiUri);
                    Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState());

                    // The listener removes itself on first handling, so the callback fires at most
                    // once per call.
                    ViewEventManager.removeCloseViewEventListener(this);

                    Object objResult = AppBundle.getBundle(RETURN_PARAM);
                    if (objResult != null) {
                        final HSPResult result = (HSPResult) objResult;
                        // The entry is removed so that a later call does not pick up a stale
                        // result.
                        AppBundle.removeBundle(RETURN_PARAM);
                        // Delivery is posted to the UI thread whichever thread raised the close
                        // event.
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "showDevicePossessionWebView.onCloseView().callback.onReceive() : " + result.isSuccess());
                                if (callback == null) {
                                    Log.e(TAG, "showDevicePossessionWebView callback is null!");
                                } else {
                                    callback.onReceive(result);
                                }
                            }
                        });
                    } else {
                        // No stored result means the view closed without a parsed body or a back
                        // press, for example after a JSON parse failure followed by some other
                        // close, and this is reported as error 16393.
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "showDevicePossessionWebView.onCloseView().callback.onReceive() : " + false);
                                Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState());
                                if (callback == null) {
                                    Log.e(TAG, "showDevicePossessionWebView callback is null!");
                                } else {
                                    HSPResult errorResult = HSPResult.getResult(
                                            "SNS",
                                            16393,
                                            "DevicePossessionWebview was terminated.");
                                    callback.onReceive(errorResult);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
