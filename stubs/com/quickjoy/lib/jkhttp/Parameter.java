// Replacement for the jkhttp HTTP client library (not served): form parameters.
package com.quickjoy.lib.jkhttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Parameter {
	private final List<String[]> pairs;

	private Parameter(List<String[]> pairs) {
		this.pairs = pairs;
	}

	/** name=value pairs, URL-encoded in UTF-8 and joined with '&amp;'. */
	String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
		}
		return sb.toString();
	}

	public static class Builder {
		private final List<String[]> pairs = new ArrayList<String[]>();

		public Builder addParameter(String name, String value) {
			pairs.add(new String[] { name, value });
			return this;
		}

		public Parameter build() {
			return new Parameter(pairs);
		}
	}
}
