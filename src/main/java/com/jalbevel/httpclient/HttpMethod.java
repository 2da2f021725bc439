/*
 * Turns request parameters given as a list, as varargs or as a map into one URL-encoded form
 * string, and hands that string to the abstract execute(String, String) that subclasses implement.
 * Map entries are first turned into name/value pairs, with null values replaced by empty strings.
 * A null list, array or map makes the converters return an empty string or an empty list rather
 * than throw. The static initializer runs once, when the class is initialized, and turns off HTTP
 * keep-alive on platforms older than Froyo.
 */
package com.jalbevel.httpclient;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpMethod {

	public String execute(String targetURL, List<NameValuePair> urlParameters) throws IOException{

		return execute(targetURL, convertToFormParam(urlParameters));
	}

	public String execute(String targetURL, NameValuePair... urlParameters) throws IOException{

		return execute(targetURL, convertToFormParam(urlParameters));
	}

	/**
	 * Subclasses receive the finished form string, e.g. "a=1&b=2". They never see the raw pairs.
	 */
	abstract String execute(String targetURL, String urlParameters) throws IOException;

	String convertToFormParam(Map<String, Object> urlParameters){

		return convertToFormParam(convertMapToNameValuePair(urlParameters));
	}

	String convertToFormParam(NameValuePair... urlParameters){

		String formParam = "";

		try{
			// Passing null as the whole array makes Arrays.asList throw, and the result stays "".
			// Passing no arguments gives an empty list, which also yields "".
			formParam = convertToFormParam(Arrays.asList(urlParameters));
		} catch(NullPointerException e){}

		return formParam;
	}

	/**
	 * Joins URL-encoded pairs as name=value with "&", e.g. [a=1, b=x y] gives "a=1&b=x+y". A
	 * null list or null entry yields "", because the result is only assigned after the loop ends.
	 */
	String convertToFormParam(List<NameValuePair> urlParameters){

		String formParam = "";

		try{

			StringBuffer paramBuffer = new StringBuffer();
			for(NameValuePair nvp : urlParameters){


				// The separator goes only before the second and later pairs, so the string never
				// starts with "&".
				if(paramBuffer.toString().length() > 0){

					paramBuffer.append("&");
				}

				paramBuffer.append(URLEncoder.encode(nvp.getName(), "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(String.valueOf(nvp.getValue()), "UTF-8"));
			}

			formParam = paramBuffer.toString();

		} catch(NullPointerException | UnsupportedEncodingException e){}


		return formParam;
	}

	List<NameValuePair> convertMapToNameValuePair(Map<String, Object> urlParameters){

		List<NameValuePair> nameValuePairs;
		try{

			nameValuePairs = new ArrayList<NameValuePair>();

			Iterator<String> iterator = urlParameters.keySet().iterator();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                // String.valueOf would turn a null map value into "null", so the check below
                // replaces it with "".
                String value = String.valueOf(urlParameters.get(key));
    			if(urlParameters.get(key) == null){

    				value = "";
    			}

    			nameValuePairs.add(new BasicNameValuePair(key, value));
            }
		} catch(NullPointerException e){

			// A null map lands here. Any pairs already built are dropped, and the returned list is
			// immutable.
			nameValuePairs = Collections.emptyList();
		}

		return nameValuePairs;
	}



	static {

		disableConnectionReuseIfNecessary();
	}
	/**
	 * Workaround for HTTP connection reuse bugs before Froyo.
	 */
	public static void disableConnectionReuseIfNecessary() {
		// Work around pre-Froyo bugs in HTTP connection reuse.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			// With keep-alive off, HttpURLConnection opens a new connection for each request.
			System.setProperty("http.keepAlive", "false");
		}
	}
}
