// Replacement for the jkhttp HTTP client library that ApiClient uses (not served): real HTTP over
// HttpURLConnection, with only the members ApiClient calls.
package com.quickjoy.lib.jkhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
	private final int connectTimeout;
	private final int readTimeout;

	private HttpClient(Builder builder) {
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
	}

	public Call newCall(Request request) {
		return new Call(request);
	}

	public static class Builder {
		private int connectTimeout = 10000;
		private int readTimeout = 10000;

		/** In milliseconds. */
		public Builder connectTimeout(int millis) {
			connectTimeout = millis;
			return this;
		}

		/** In milliseconds. */
		public Builder readTimeout(int millis) {
			readTimeout = millis;
			return this;
		}

		public HttpClient build() {
			return new HttpClient(this);
		}
	}

	public class Call {
		private final Request request;

		private Call(Request request) {
			this.request = request;
		}

		/** Sends the request: a POST carries the parameters form-encoded, a GET in the query. */
		public Response excute() throws IOException {
			String query = request.parameter == null ? "" : request.parameter.encode();
			String url = request.url;
			if (!request.post && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				if (request.post) {
					byte[] body = query.getBytes("UTF-8");
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = connection.getResponseCode();
				InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						data.write(buffer, 0, n);
					}
					in.close();
				}
				return new Response(code, data.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		}
	}
}
