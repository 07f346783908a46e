package com.ixlefen.smiley.locker.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the app's server. serverUrl is the one setting (R.string.server_url) that
 * points at it; LockerApplication hands it over at start.
 */
public class WebRequest {

	public static String serverUrl;

	public static String getAllAdsUrl() {
		return serverUrl + "apps.json";
	}

	public static String getAllWallsUrl() {
		return serverUrl + "walls.json";
	}

	/**
	 * Returns the response body, or "" when the call fails (DataLoadTask's parse catches only
	 * JSONException, which "" gives and null does not). Callers only ask for GET (method 1),
	 * HttpURLConnection's default.
	 */
	public String makeWebServiceCall(final String url, final int method) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
