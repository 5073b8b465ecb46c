/*
 * Sends one POST per call over HttpURLConnection. It first checks connectivity, then writes the
 * body as fixed-length UTF-8 JSON and reads the answer as UTF-8 text, unzipping it when the server
 * says gzip. A non-2xx status yields null, and any I/O failure becomes a JHIOException with a
 * fixed user-facing message. Subclasses supply the user header by overriding getUserId.
 */
package com.jh.net;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Posts a JSON body and returns the answer's text. A client from ContextDTO.getWebClient()
 * names the session's user in the X-User-Id header.
 */
public class JHHttpClient {

	/**
	 * Both timeouts are in milliseconds, 20 s to connect and 30 s to read; the setters affect only
	 * requests sent after them.
	 */
	private int connectTimeout = 20 * 1000;
	private int readTimeout = 30 * 1000;

	public void setConnectTimeout(int ms) {
		connectTimeout = ms;
	}

	public void setReadTimeout(int ms) {
		readTimeout = ms;
	}

	/** POST of the body; the answer's text, or null for a non-2xx answer. */
	public String request(String url, String body) {
		return send(url, body, false);
	}

	/** As request, accepting a gzip-encoded answer. */
	public String requestGzip(String url, String body) {
		return send(url, body, true);
	}

	/** The user the requests speak for; null for none. */
	protected String getUserId() {
		return null;
	}

	private String send(String url, String body, boolean gzip) {
		Context context = AppSystem.getInstance().getContext();
		// With no application context the check is skipped and the request is tried anyway.
		if (context != null && !NetStatus.hasNet(context)) {
			// Thrown before the try block, so it reaches the caller as a NoNetWorkException rather
			// than being wrapped.
			throw new NoNetWorkException();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			String userId = getUserId();
			if (userId != null) {
				connection.setRequestProperty("X-User-Id", userId);
			}
			// A null body is sent as zero bytes.
			byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			// The byte length is known in advance, so the body streams without buffering or
			// chunking.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// Decoding follows the answer's header, not the gzip flag, so a plain request still
			// unzips a gzip answer.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (IOException e) {
			// The message is shown to the user (a task's fail); the cause keeps the detail.
			JHIOException failure = new JHIOException("网络连接失败，请稍后再试");
			failure.initCause(e);
			throw failure;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
