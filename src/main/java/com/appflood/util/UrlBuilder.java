/*
 * Builds URLs from text, returning null instead of throwing when the URL is malformed, appends
 * encoded query parameters, and checks email addresses and ten-digit phone numbers.
 */
package com.appflood.util;

import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlBuilder {

	/** Returns null for a malformed URL. */
	public static URL parse(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			Log2.e(e, "bad url " + url);
			return null;
		}
	}

	/** The URL with the params appended as its encoded query. */
	public static URL parse(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url);
		// E.g. "a?x=1" with k = "a b" gives "a?x=1&k=a+b", while "a" gives "a?k=a+b".
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			// Parameters follow the map's iteration order, and a null value is sent as the text
			// "null".
			for (Map.Entry<String, Object> param : params.entrySet()) {
				sb.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			Log2.e(e, "bad param");
		}
		return parse(sb.toString());
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A mobile number after the +91 prefix: ten digits. */
	public static boolean isValidPhone(String phone) {
		// Exactly ten digits and nothing else, so "+919876543210" and "98765 43210" fail.
		return phone != null && phone.matches("\\d{10}");
	}
}
