/*
 * Sends one form-encoded POST with 5-second connect and 10-second read timeouts and returns the
 * whole response body decoded in the same charset as the request. Any non-200 status or exception
 * is logged and becomes null.
 */
package com.tallania.advertising.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class HttpSendGet {

	/**
	 * 以表单方式POST body，返回服务器的应答文本；任何失败返回null
	 */
	public static String getInputStreamByPost(String url, String body, String encoding) {
		HttpURLConnection conn = null;
		try {
			// The one encoding names the request bytes, the Content-Type charset and the response
			// decoding; an unknown name throws and yields null.
			byte[] data = body.getBytes(encoding);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			// Streams exactly data.length bytes with a Content-Length header instead of buffering
			// the body.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("HttpSendGet", url + " 应答 " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// An empty response body gives "", not null.
			return bytes.toString(encoding);
		} catch (Exception e) {
			Log.e("HttpSendGet", url + " 请求失败: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Disconnects on every path, success or failure.
				conn.disconnect();
			}
		}
	}
}
