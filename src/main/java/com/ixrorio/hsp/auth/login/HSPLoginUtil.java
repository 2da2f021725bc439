/*
 * Runs a login or account-mapping attempt that starts from a token URL. The URL is fetched on a
 * pool thread, a JSON object is cut out of the body, and its errorType picks one path: redirect, a
 * terms-of-use webview, an error report, or a token login. Token JSON becomes an OAuthData, which
 * loginByOAuth sends to HSPLoginService as a login, a mapping or an overwrite mapping, and those
 * results end in handleResult. The static fields carry state between these steps and across
 * threads. loginByOAuthWithTokenUrl must run first, because handleToastToken reads the login type
 * only that method sets.
 */
package com.ixrorio.hsp.auth.login;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 및 매핑 처리 중에 사용되는 메소드를 제공하는 클래스
 */
public final class HSPLoginUtil {
	/** 로그 태그 */
	final static String TAG = HSPLoginUtil.class.getSimpleName();
	
	/**
	 * Picks which HSPLoginService call loginByOAuth makes: LOGIN logs in, MAPPING calls mapByOAuth
	 * with "N", and OVERWRITE_MAPPING calls it with "Y".
	 */
	public static enum LoginType {
		/**
		 * Login
		 */
		LOGIN(1),
		/**
		 * Mapping
		 */
		MAPPING(2),
		/**
		 * MappingWithOverwrite
		 */
		OVERWRITE_MAPPING(3);
		
		private final int mValue;
		
		private LoginType(int value) {
			mValue = value;
		}
		
		public int getValue() {
			return mValue;
		}
		
		/**
		 * Any number other than 1 or 2 falls through to OVERWRITE_MAPPING, so 0 or 7 give
		 * OVERWRITE_MAPPING instead of an error.
		 */
		public static LoginType getLoginTypeByNum(int num) {
			return ((num == 1) ? LOGIN : ((num == 2) ? MAPPING : OVERWRITE_MAPPING));
		}
	}
	
	/** 
	 * Facebook 인증 요청시 선택적 요청 권한 목록 
	 */
	public static List<String> mFBPublishPermissions = null;
	/** 
	 * Facebook 인증 요청시 구독 서비스 권한 정보 
	 */
	public static List<String> mFBReadPermissions = null;
	
	/** 로그인 타입을 지정하는 값을 담는 파라미터 */
	public final static String LOGIN_TYPE_PARAM = "LoginType";

	/**
	 * Written by each loginByOAuthWithTokenUrl call and read later by handleToastToken, from the
	 * pool thread or from the terms callback; it must be set before that read.
	 */
	private static LoginType mLoginTp = null;
	
	/** 다음세대 인증이 필요한 경우 true */
	static boolean mIxrorioCertificationRequired = false;
	/** 다음세대 인증 ticket 값 */
	static String mIxrorioCertificationToken = "";
	
	private static String JSON_KEY_DEFAULT_ACCESS_TOKEN = "access_token";
	private static String JSON_KEY_DEFAULT_ACCESS_TOKEN_SECRET = "access_token_secret";
	/**
	 * The key names handleToastToken reads. The terms callback switches them to "token" and
	 * "tokenSecret", and each loginByOAuthWithTokenUrl call restores these defaults.
	 */
	private static String JSON_KEY_ACCESS_TOKEN = JSON_KEY_DEFAULT_ACCESS_TOKEN;
	private static String JSON_KEY_ACCESS_TOKEN_SECRET = JSON_KEY_DEFAULT_ACCESS_TOKEN_SECRET;
	private static String JSON_KEY_EXPIRES_IN = "expires_in";
	
	/**
	 * One shared instance. Every setCode and setDetail call changes it for all later uses in this
	 * class; each token login starts it again from code 16385.
	 */
	public final static HSPResult mResultObj = HSPResult.getResult("LOGINSERVICE", 16385, "wrong OAuthToken");
	
	/**
	 * Facebook 인증 요청시 선택적 요청 권한을 추가한다.
	 * @param permissions 선택적 요청 권한
	 */
	public static void addFBPublishPermissions(List<String> permissions) {
		// The list is logged before it is stored, so a null list throws here and leaves the field
		// unchanged.
		Log.d(TAG, "addFBPublishPermissions : " + permissions.toString());
		mFBPublishPermissions = permissions;
	}
	
	/**
	 * Facebook 인증 요청시 구독 서비스를 설정한다. 
	 * @param permissions 구독 서비스 권한 정보
	 */
	public static void addFBReadPermissions(List<String> permissions) {
		Log.d(TAG, "addFBReadPermissions : " + permissions.toString());
		mFBReadPermissions = permissions;
	}

	/**
	 * Set only once a 200 response body contains "{". The terms callback uses it to report a
	 * declined check, and reports nothing while it is still null.
	 */
	static HSPLoginUtilCB mOAuthLoginCB = null;

	/**
	 * Toast Token을 포함한 Url로부터 OAuth 정보를 받아오고,
	 * 해당 OAuth 정보로 로그인을 시도한다.
	 *
	 * @param inputUrl 인증 토큰이 포함된 URL 주소
	 * @param loginTp 로그인 타입. HSPLoginUtil.LoginType 사용
	 */
	public static void loginByOAuthWithTokenUrl(final String inputUrl, LoginType loginTp) {
		
		// Resets state from any earlier attempt: the certification flag, the token key names
		// switched by the terms callback, and the result code and detail code. The certification
		// token itself is not reset here.
		HSPLoginUtil.mIxrorioCertificationRequired = false;
		JSON_KEY_ACCESS_TOKEN = JSON_KEY_DEFAULT_ACCESS_TOKEN;
		JSON_KEY_ACCESS_TOKEN_SECRET = JSON_KEY_DEFAULT_ACCESS_TOKEN_SECRET;
		// Clear the flag that the REQUIRE_IXRORIO_TERMS branch sets, so it does not carry over
		// from an earlier attempt.
		AppBundle.removeBundle("IsOpenedTermsWebview");
		mResultObj.setCode(16385);
		mResultObj.setDetailCode(0);

		// Joined with "&", so inputUrl is expected to carry a query string already.
		final String tokenUrl = inputUrl + "&showMemberTerms=Y";
		final HSPLoginUtilCB callback = new HSPLoginUtilCB();
		
		mLoginTp = loginTp;
		Log.d(TAG, "loginByOAuthWithTokenUrl");
		
		DialogManager.showProgressDialog(false);
		ProfilingManager.endTimeMeasure("IDPLogin");

		// The request and all later result reporting run on a pool thread, so the caller returns
		// before any outcome.
		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				List<NameValuePair> header = new ArrayList<NameValuePair>();
				header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));

				ProfilingManager.startTimeMeasure("ToastWeb");
				HttpUtil.HttpResult tokenLoginResult = HttpUtil.queryRESTUrlWithGET(tokenUrl, header, HttpUtil.ResponseType.STRING);
				ProfilingManager.endTimeMeasure("ToastWeb");
				
				// A 200 status parses the body, 408 is reported as a network timeout, and any
				// other status or a null result goes to the final branch.
				if (null != tokenLoginResult && tokenLoginResult.getStatusCode() == 200) {
					String responseJson = (String) tokenLoginResult.getContent();
					int startIdx = responseJson.indexOf("{");
					if(startIdx < 0 ) {
						Log.d(TAG, "there is no OAuth Token");
						mResultObj.setDetail("ERROR_TOKEN_AUTH::there is no OAuth Token");
						HSPSilosService.setLoginResult(mResultObj);
						handleResult(mResultObj);
					} else {
						Log.d(TAG, "Result Content : " + responseJson);
						// The body may wrap the JSON in other text. It is cut from the first "{"
						// through the last "}", so "cb({"a":1});" becomes {"a":1}. With no "}" after
						// the "{", it runs to the end, and the JSON cannot be read.
						int endIdx = responseJson.lastIndexOf("}") + 1;
						responseJson = (String) responseJson.subSequence(startIdx, endIdx > startIdx ? endIdx : responseJson.length());
						// Kept so the terms webview callback can report a failure through the same
						// object.
						mOAuthLoginCB = callback;
						
						Log.d(TAG, "getOAuthToken : " + responseJson);
						
						try {
							JSONObject json = new JSONObject(responseJson);
							// A missing errorType throws JSONException, which the outer catch
							// handles as unreadable JSON.
							String errorType = json.getString("errorType");
							
							if (errorType.equalsIgnoreCase("REDIRECT")) {
								callback.onProcessError(json);
							}
							else if (errorType.equalsIgnoreCase("REQUIRE_IXRORIO_TERMS")) {
								Log.d(TAG, "errorType : " + errorType);
	
								try {
									AppBundle.setBundle("IsOpenedTermsWebview", true);
									
									String termsToken = json.getJSONObject("resultData").getString("token");
									// Continues asynchronously; agreeing re-enters
									// handleToastToken with the webview's JSON.
									showTermsOfUseWebview(termsToken);
								}
								catch (Exception e) {
									Log.w(TAG, "Error occurred when parsing terms token : " + e.getMessage());
	
									// A missing resultData or token lands here and reports code
									// 1310830.
									mResultObj.setCode(1310830);
									mResultObj.setDetail("Can't open the terms of use webview : " + e.getMessage());
									
									callback.onProcessError(null);
								}
							}
							else if (!errorType.equalsIgnoreCase("SUCCESS")) {
								Log.d(TAG, "errorType : " + errorType);
								
								// Only sets the flag and token; handleResult and returnResult read
								// them later to open the certification webview. If certifToken is
								// missing, the token keeps its earlier value.
								if(errorType.equalsIgnoreCase("REQUIRE_IXRORIO_CERTIFICATION")) {
									HSPLoginUtil.mIxrorioCertificationRequired = true;
									try {
										HSPLoginUtil.mIxrorioCertificationToken = json.getJSONObject("resultData").getString("certifToken");
									} catch (Exception e) {
										Log.w(TAG, "Error occurred when parsing certification token : " + e.getMessage());
									}
								} else if(errorType.equalsIgnoreCase("SNS_TOKEN_REQUEST_LIMIT_EXCEEDED")) {
									// The rate-limit case gets code 61449; every other error type
									// keeps code 16385 from the reset above.
									mResultObj.setCode(61449);
								}
								
								mResultObj.setDetail(responseJson);
								DialogManager.closeAllProgressDialog();
								
								// Non-Toast configurations report the error at once; Toast
								// configurations show an alert first and report only when it is
								// clicked.
								if(!HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType()) {
									callback.onProcessError(null);
								} else {
									HSPResultUtil.showErrorAlertDialog(mResultObj, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											callback.onProcessError(null);
										}
									});
								}
							}
							else {
								handleToastToken(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogManager.closeAllProgressDialog();
							
							mResultObj.setDetail("ERROR_TOKEN_AUTH::cannot read Json Data of tokenLogin.nhn(" + responseJson + ")");
							HSPSilosService.setLoginResult(mResultObj);
							
							handleResult(mResultObj);
						}
					}
				} else if(null != tokenLoginResult && tokenLoginResult.getStatusCode() == 408) {
					// The code is changed to ERROR_NETWORK, and it stays on the shared object
					// until the next attempt resets it.
					mResultObj.setCode(HSPHttpClient.ERROR_NETWORK);
					mResultObj.setDetail("ERROR_NETWORK_CONNECTION::cannot access tokenLogin::timeout");
					HSPSilosService.setLoginResult(mResultObj);
					
					// mResultObj carries ERROR_NETWORK for the silos service, while handleResult gets
					// a fresh result with the same code.
					handleResult(HSPResult.getResult("LOGINSERVICE", HSPHttpClient.ERROR_NETWORK, "cannot access tokenLogin::timeout"));
				}else {
					String detailErrorMessage = "ERROR_NETWORK_CONNECTION";
					if(tokenLoginResult != null) {
						// The HTTP status becomes the detail code; status 500 gives detail
						// "ERROR_NETWORK_CONNECTION::httpStausCode::500".
						mResultObj.setDetailCode(tokenLoginResult.getStatusCode());
						detailErrorMessage += "::httpStausCode::" + tokenLoginResult.getStatusCode();
					} else {
						detailErrorMessage += "::tokenLoginResult is null";
					}
					mResultObj.setDetail(detailErrorMessage);
					HSPSilosService.setLoginResult(mResultObj);
					
					// handleResult gets a new result with code 16385 and the same detail text.
					handleResult(HSPResult.getResult("LOGINSERVICE", 16385, detailErrorMessage));
				}
			}
		});
	}
	
	
	/** Toast Global Token을 처리한다. */
	static void handleToastToken(JSONObject json)
	{
		try {
			// A missing token or secret key throws JSONException and ends in the catch below with
			// the shared result.
			String accessToken = json.getString(JSON_KEY_ACCESS_TOKEN);
			String accessTokenSecret = json.getString(JSON_KEY_ACCESS_TOKEN_SECRET);
			String expiresIn = "";
			long tokenExpireTime = 0;
			
			// expires_in is optional. If it is missing, empty or not a number, tokenExpireTime
			// stays 0; "3600" gives 3600.
			try{
				// expires_in 값이 없는 경우 대비
				expiresIn = json.getString(JSON_KEY_EXPIRES_IN);
				if( !TextUtils.isEmpty(expiresIn)) {
					tokenExpireTime = Long.parseLong(expiresIn);
				}
			}catch(Exception e){
				Log.d(TAG, "expiresIn : " + expiresIn + "::" + e.toString());
			}
			LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("toast");
			String channelId = lncIdpInfo.getId();
			Log.d(TAG, "LoginResult expiresIn : " + expiresIn);
			
			OAuthData oAuthData = OAuthData.createGlobalGameGSquareOAuthData(channelId, null, accessToken, accessTokenSecret, tokenExpireTime, null);
			
			// The login type comes from the last loginByOAuthWithTokenUrl call, including when
			// this runs from the terms callback.
			loginByOAuth(oAuthData, mLoginTp);
		} catch (JSONException e) {
			e.printStackTrace();
			DialogManager.closeAllProgressDialog();
			
			mResultObj.setDetail("ERROR_TOKEN_AUTH::cannot read Json Data of tokenLogin.nhn(" + json.toString() + ")");
			HSPSilosService.setLoginResult(mResultObj);
			
			handleResult(mResultObj);
		}
	}
	
	static void showTermsOfUseWebview(final String token) {
		Log.v(TAG, "showTermsOfUseWebview(" + token + ")");
		HSPUtil.showTermsOfUseWebview(token, new HSPUtil.HSPTermsOfUseWebviewCB() {
			@Override
			public void onCheckResult(Boolean agreed, JSONObject json) {
				Log.v(TAG, "onCheckResult(" + agreed + ", " + (json == null ? "null" : json.toString()) + ")");

				// A decline gives "Failed to agree the terms of use", whatever the JSON. Agreement
				// with null JSON is logged as a warning. Only agreement with JSON goes on to the
				// token login.
				if (!agreed || json == null) {
					String errorLog;
					
					if (agreed && json == null) {
						errorLog = "The result json is null";
						Log.w(TAG, errorLog);
					}
					else {
						errorLog = "Failed to agree the terms of use";
						Log.v(TAG, errorLog);
					}

					mResultObj.setCode(1310830);
					mResultObj.setDetail(errorLog);
					
					if (null != mOAuthLoginCB) {
						mOAuthLoginCB.onProcessError(null);
					}
					
					return;
				}

				// The webview's JSON names the token fields differently, so the keys are switched
				// before handleToastToken reads them.
				JSON_KEY_ACCESS_TOKEN = "token";
				JSON_KEY_ACCESS_TOKEN_SECRET = "tokenSecret";
				
				handleToastToken(json);
			}
		});
	}


	/**
	 * Toast OAuth 정보로 로그인 처리한다.
	 *
	 * @param oauth Toast OAuth 정보
	 * @param loginTp 로그인 타입. HSPLoginUtil.LoginType 사용
	 *
	 */
	public static void loginByOAuth(OAuthData oauth, LoginType loginTp)
	{
		if (loginTp.getValue() == LoginType.LOGIN.getValue()) {
			HSPLoginService.loginByOAuth(
					"toast",
					oauth,
					new HSPResHandler()	{
						public void onReceive(Object context, HSPResult result, byte[] recData) {
							Log.d(TAG, "loginByOAuth result : " + result);
							handleResult(result);
						}
					});
		}
		else if (loginTp.getValue() == LoginType.MAPPING.getValue()) {
			HSPLoginService.mapByOAuth(
					"toast",
					oauth,
					"N",
					new HSPResHandler()	{
						public void onReceive(Object context, HSPResult result, byte[] recData) {
							Log.d(TAG, "mapByOAuth result : " + result);
							handleResult(result);
						}
					});
		}
		else {
			HSPLoginService.mapByOAuth(
					"toast",
					oauth,
					"Y",
					new HSPResHandler()	{
						public void onReceive(Object context, HSPResult result, byte[] recData) {
							Log.d(TAG, "mapByOAuth result : " + result);
							handleResult(result);
						}
					});
		}
	}

	/**
	 * Clears the saved last provider and the processing flag, and closes dialogs, on every result.
	 * On failure, a non-Toast configuration or code -2130706321 shows no alert and skips
	 * returnResult; it only opens the certification webview if that flag is set. Other failures
	 * show an alert and call returnResult when it is clicked.
	 */
	public static void handleResult(HSPResult result) {
		Log.d(TAG, "handleResult : " + result.toString());

		PreferenceUtil.savePreferenceWithPackg("last.login.oauthprovider", "");
		LoginService.getLoginService().setIsLoginProcessing(false);
		DialogManager.closeAllProgressDialog();
		
		if(result.isSuccess()) {
			HSPLoginService.setWelcomeLogin(true);
			returnResult();
		}
		else {
			if(HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType() == false
					|| result.getCode() == -2130706321) {
				if(mIxrorioCertificationRequired) {
					HSPUtil.showUserCertificationWebview(HSPLoginUtil.mIxrorioCertificationToken);
				}
			} else {
				HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						returnResult();
					}
				});
			}
		}
	}

	/**
	 * Acts only when HSPInternalState.isLock() is true. It passes null, or a 16389 result if no
	 * login is processing. handleResult clears that flag just before its success call, so that
	 * call passes 16389 unless the flag was set again in between.
	 */
	private static void returnResult() {
		HSPResult outResult = null;
		
		if(HSPInternalState.isLock()) {
			
			if(!LoginService.getLoginService().isLoginProcessing()) {
				outResult = HSPResult.getResult("LOGINSERVICE", 16389);
			}
			
			HSPSilosService.setLoginResult(outResult);
							
			// Runs after the result is stored, so the certification webview opens only once the
			// silos service has the outcome.
			if(mIxrorioCertificationRequired)
			{
				HSPUtil.showUserCertificationWebview(HSPLoginUtil.mIxrorioCertificationToken);
			}
		}
	}
}
