package com.welvinor.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Http_Client {

	/** GETs the url and returns the body as text, or null on any failure. */
	public static String httpClientGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 s; a slow server ends in the catch and gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status but 200, even 201 or 204, gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			GALog.print("http error: " + e);
			return null;
		} finally {
			// Runs on every return path, the early null included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Joins the entries as k=v with &; values are taken as the caller gives them. */
	public static String mapToHttpString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// No encoding and no sorting: a value holding & or = must be passed through
			// requestEncodeStr first. The order follows the map's iteration.
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/** UTF-8 URL encoding. */
	public static String requestEncodeStr(String s) {
		try {
			// Form encoding: "a b" gives "a+b".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not reached.
			throw new RuntimeException(e);
		}
	}
}
