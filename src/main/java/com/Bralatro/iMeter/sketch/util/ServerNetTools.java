/*
 * Performs a blocking HTTP GET and checks for mounted external storage. invokeServer appends
 * params to url as is, so callers supply the leading "?" and encode values themselves. A non-200
 * status or any exception yields an empty string, and the connection is disconnected in finally
 * whenever it was opened. Because it blocks, it has to be called off the main thread.
 */
package com.Bralatro.iMeter.sketch.util;

import android.os.Environment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问服务器
 */
public class ServerNetTools {

	/**
	 * GET 请求 url + params，按 charset 解码返回内容；失败返回 ""
	 */
	public String invokeServer(String url, String params, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + params).openConnection();
			conn.setRequestMethod("GET");
			// Connecting may wait up to 5 seconds and each read up to 15 seconds; a timeout throws
			// into the catch and returns "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			// For a non-200 status the body is not read; the caller sees only "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Trace.e("服务器返回错误+++++" + conn.getResponseCode() + "+++++" + url + params);
				return "";
			}
			InputStreamReader reader = new InputStreamReader(conn.getInputStream(), charset);
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[1024];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			Trace.e("访问服务器失败+++++" + url + params + "+++++" + e.getMessage());
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
