/*
 * Runs a blocking GET with 10-second connect and read timeouts and returns the body as UTF-8 text,
 * or null on a non-200 status or on any exception, such as a timeout or a call from the main
 * thread.
 */
package com.jalrinor.pay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {

	private HttpUtil() {
	}

	/** 阻塞式GET: 200时返回内容, 否则返回null */
	public static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
