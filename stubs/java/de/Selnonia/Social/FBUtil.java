/*
 * Builds URL-encoded queries from a Bundle and parses JSON, throwing FacebookError for an error
 * object.
 */
package de.Selnonia.Social;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Stand-in for the Facebook SDK's Util: query strings from a Bundle, and Graph answers as JSON.
 */
public class FBUtil {

	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
