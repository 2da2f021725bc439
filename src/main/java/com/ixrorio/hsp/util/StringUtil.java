/*
 * Static string helpers used across the SDK: UTF-8 byte length, URL encoding that tries not to
 * encode twice, query-string building, stream reading, and building a login URL. getToastLoginUrl
 * ties several together. It fills missing login params from the IdP info, renames or checks the
 * credential param, then appends every param using getSafeUrlEncodedString. The private
 * constructor keeps the class from being instantiated.
 */
package com.ixrorio.hsp.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public final class StringUtil {
	private static final String TAG = "StringUtil";
	public static final String DEFAULT_CHARSET = "UTF-8";
	private StringUtil() {

	}

	/**
	 * Uses the default charset to return the byte length of a given String
	 * 
	 * @param input
	 *            The String which length is to be computed
	 * @return The byte length of the given input
	 */
	public static int getTextByteLength(String input) {
		// Counts UTF-8 bytes, not characters: "aé" gives 3. Null input, or a JVM without UTF-8,
		// gives 0.
		int byteLen = 0;
		if (input != null) {
			try {
				byteLen = input.getBytes(DEFAULT_CHARSET).length;
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
		return byteLen;
	}

	/**
	 * URLEncoder form encoding turns spaces into '+'. If UTF-8 is unsupported, the input comes
	 * back unchanged.
	 */
	public static String getUrlEncodedString(String input) {
		String ret = input;
		try {
			ret = URLEncoder.encode(input, DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
		}
		return ret;
	}

	/**
	 * Treats input as already encoded if decoding shortens it. "a%20b" decodes to "a b" (3 < 5)
	 * and is returned as is. "a b" decodes to itself, same length, so it is encoded to "a+b".
	 * "a+b" decodes to "a b", also the same length, so it becomes "a%2Bb".
	 */
	public static String getSafeUrlEncodedString(String input) {
		String decodedStr = null;
		try {
			decodedStr = URLDecoder.decode(input, DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
			return input;
		}
		if (decodedStr.length() < input.length()) {
			Log.d(TAG, "getSafeUrlEncodedString(str) : The input string is encoded string." );
			return input;
		} else {
			return getUrlEncodedString(input);
		}
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}
	/**
	 * The full-width ideographic space is mapped to an ASCII space first, because trim() only
	 * strips characters up to U+0020.
	 */
	public static boolean isSpace(String str) {
		String tmpStr = str.replaceAll("　", " ");
		if (tmpStr.trim().length() == 0)
			return true;
		else
			return false;
	}
	/**
	 * Returns null for a null url and the url untouched for null params. A "#fragment" is split
	 * off and re-appended after the new params. For example, "h/p?a=1#top" with {a:"2", b:"x y"}
	 * skips a because it is already in the query and gives "h/p?a=1&b=x+y#top".
	 */
	public static String makeRequestURLString(String url, Map<String, String> params) {
		if (url == null) {
			return null;
		}
		if (params == null) {
			return url;
		}
		int index;
		String fragment = "";
		if(url.contains("#")) {
			fragment = url.substring(url.indexOf("#"));
			url = url.replace(fragment, "");
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);

		boolean isFirstParam = true;
		for (Map.Entry<String, String> param : params.entrySet()) {
			String key = param.getKey();
			index = -1;
			// URLに既に同じキーのパラメータがあれば追加しない
			if(url.contains("?") && ((url.matches(".*\\?"+key+"\\=.*"))||url.matches(".*\\&"+key+"\\=.*")))
			{
				index = 1;
			}
			if(index > 0)
				continue;
			
            // The first added param uses '&' when the url already has a query, otherwise '?'; all
            // later ones use '&'.
            if (isFirstParam) {
            	if (url.contains("?")) {
            		urlBuilder.append('&');
            	} else {
            		urlBuilder.append('?');
            	}
                isFirstParam = false;
            } else {
                urlBuilder.append('&');
            }
            urlBuilder.append(key);
            urlBuilder.append('=');
            // A null value is written as an empty value, giving "key=".
            if (param.getValue() == null) {
            	urlBuilder.append(StringUtil.getUrlEncodedString(""));
            } else {
            	 urlBuilder.append(StringUtil.getUrlEncodedString(param.getValue()));
            }
        }
		if(!TextUtils.isEmpty(fragment))
			urlBuilder.append(fragment);

		return urlBuilder.toString();
	}

	/**
	 * 入力されたmapデータからURLエンコードされたリクエストパラメータを生成し、文字列を返す
	 * 
	 * @param params
	 *            生成対象となるデータ（nullの場合は空文字列を返す）
	 * @return 生成後文字列
	 */
	public static String makeParamString(Map<String, String> params) {
		StringBuilder str = new StringBuilder();
		if (params != null) {
			boolean isFirstParam = true;
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (isFirstParam) {
	            	isFirstParam = false;
	            } else {
	            	str.append('&');
	            }
				
	            // Keys are written raw and only values are URL-encoded; pair order follows the
	            // map's iteration order.
	            str.append(param.getKey());
	            str.append('=');
	            if (param.getValue() == null) {
	            	str.append(StringUtil.getUrlEncodedString(""));
	            } else {
	            	str.append(StringUtil.getUrlEncodedString(param.getValue()));
	            }
			}
		}
		return str.toString();
	}
	/**
	 * Reads 4096-char chunks with the platform default charset until EOF. IOExceptions propagate,
	 * and the stream is left open for the caller.
	 */
	public static String toString(InputStream is) throws IOException {
        StringBuilder buf = new StringBuilder();
 
        // インプットストリームをリーダ変換
        InputStreamReader reader = new InputStreamReader(is);
 
        // 読み取りバッファ
        char [] buffer = new char [4096];
        for (;;) {
            // 読み取り
            int len = reader.read(buffer);
            if (-1 == len) {
                // 最終までよんだ
                break;
            }
 
            buf.append(buffer, 0, len);
        }
        return buf.toString();
    }
	/**
	 * Reads line by line and appends "\n" after every line, including the last, so "a\r\nb"
	 * becomes "a\nb\n". The stream is always closed. On a read error it returns whatever was read
	 * so far, and it returns null only for null input.
	 */
	public static String convertStreamToString(InputStream is) {
		if (is == null){ return null; }
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
		return sb.toString();
	}
	
	public static String getToastLoginUrl(String idpSn, Map<String, String> params) {
		// Defaults to saving the access token in preferences.
		return getToastLoginUrl(idpSn, params, true);
	}
	
	/**
	 * Mutates the caller's params map in place and returns "" on every failure path. Values the
	 * caller already supplied take precedence; IdP info only fills missing keys, and empty IdP
	 * values are skipped.
	 */
	public static String getToastLoginUrl(String idpSn, Map<String, String> params, boolean isSaveToken) {
		String result = "";
		LncIdpInfo idpInfo;
		try {
			idpInfo = LncInfoManager.getIdpInfo(idpSn);
		} catch (Exception e) {
			Log.e(TAG, "getToastLoginUrl : " + "LncInfoManager.getIdpInfo(" + idpSn + ") ERROR!");
			return "";
		}
		if (idpInfo == null) {
			Log.e(TAG, "getToastLoginUrl : LncInfoManager.getIdpInfo() == null!");
			return "";
		}
		
		/** authAPI */
		String authAPI = "tokenLogin";
		/** snsCd */
		if (!params.containsKey("snsCd")) {
			params.put("snsCd", idpSn);
		}
		/** clientId */
		if (!params.containsKey("clientId")
				&& idpInfo.getClientId() != null
				&& !idpInfo.getClientId().isEmpty()) {
			params.put("clientId", idpInfo.getClientId());
		}
		/** snsClientId */
		if (!params.containsKey("snsClientId")
				&& idpInfo.getId() != null
				&& !idpInfo.getId().isEmpty()) {
			params.put("snsClientId", idpInfo.getId());
		}
		/** snsClientSecret */
		if (!params.containsKey("snsClientSecret")
				&& idpInfo.getSecret() != null
				&& !idpInfo.getSecret().isEmpty()) {
			params.put("snsClientSecret", idpInfo.getSecret());
		}
		
		/** accessToken or authCode*/
		if (params.containsKey("accessToken")) {
			// "accessToken" is checked before "code", so when both are present the token path is
			// taken and "code" is passed along as an ordinary param.
			if (params.get("accessToken").isEmpty()) {
				Log.e(TAG, "LoginParams.AccessToken should not be empty!");
				return "";
			}
			
			/** snsToken */
			String SNS_TOKEN = "snsToken";
			
			String tokenStr = params.get("accessToken");
			Log.d(TAG, "input token length : " + tokenStr.length());
			
			// The token is moved to the "snsToken" key, so the URL never carries "accessToken".
			params.remove("accessToken");
			params.put(SNS_TOKEN, tokenStr);
			
			if (isSaveToken) {
				// Only the token path saves; the code path never touches preferences.
				SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
				PreferenceUtil.savePreference(pref, "silos.login.accesstoken", params.get(SNS_TOKEN));
			}

		} else if (params.containsKey("code")) {
			if (params.get("code").isEmpty()) {
				Log.e(TAG, "LoginParams.Code should not be empty!");
				return "";
			}
			
			// The code stays in params under "code"; only the API name in the URL path changes.
			authAPI = "googleCodeLogin";
		} else {
			Log.e(TAG, "getToastLoginUrl : " + "AccessToken or AuthCode is not exist!");
			return "";
		}
		
		/** create Login URL String */
		Map<String,Object> loginUrlMap;
		try {
			loginUrlMap = LncInfoManager.getLoginUrlMap();
		} catch (Exception e) {
			Log.e(TAG, "getToastLoginUrl : " + "LncInfoManager.getLoginUrlMap() ERROR!");
			return "";
		}
		if (loginUrlMap != null){
			String hostUrl = (String) loginUrlMap.get("toastLoginUrl");
			// Gives hostUrl + "tokenLogin.nhn?agreeYn=N&returnType=JSON" or the googleCodeLogin
			// variant; each param is then appended as "&key=value".
			result = hostUrl + authAPI + ".nhn?" + "agreeYn=N&returnType=JSON";
			for(Map.Entry<String, String> entry: params.entrySet()) {
				// getSafeUrlEncodedString leaves keys and values that already decode shorter as
				// they are, so pre-encoded tokens are not encoded a second time.
				result += "&"+StringUtil.getSafeUrlEncodedString(entry.getKey())+"="+StringUtil.getSafeUrlEncodedString(entry.getValue()); 
			}
		} else {
			Log.d(TAG, "getToastLoginUrl : " + "\"\"");
			return "";
		}
		
		Log.d(TAG, "toastLoginUrl created : " + authAPI);
		
		return result;
	}
	
}
