package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the old Facebook Android SDK's Util (no registry serves that SDK): reads the Graph
 * over HTTP and parses its answers and redirects.
 */
public final class Util {

	/** Encodes the values as "a=1&b=2". */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : parameters.keySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Decodes "a=1&b=2" into its values. */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s == null) return params;
		try {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return params;
	}

	/** The values of a redirect URL's query and fragment. */
	public static Bundle parseUrl(String url) {
		Bundle params = new Bundle();
		int hash = url.indexOf('#');
		if (hash >= 0) {
			params.putAll(decodeUrl(url.substring(hash + 1)));
			url = url.substring(0, hash);
		}
		int query = url.indexOf('?');
		if (query >= 0) params.putAll(decodeUrl(url.substring(query + 1)));
		return params;
	}

	/** Sends the request and returns the body of the answer, an error's body too. */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		if (method.equals("GET") && params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + encodeUrl(params);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// The stub posts the values form-encoded, while the old SDK sent POST bodies as multipart
		// form data.
		if (!method.equals("GET") && params != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(encodeUrl(params).getBytes("UTF-8"));
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return new String(read(in), "UTF-8");
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Parses a Graph answer; an answer that carries an error throws it as a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Only an "error" object counts as a failure in this stub. The old SDK also turned a bare
		// "false" answer into a FacebookError, read "true" as a value, and checked the error_code
		// and error_msg fields.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message", error.toString()));
		}
		return json;
	}
}
