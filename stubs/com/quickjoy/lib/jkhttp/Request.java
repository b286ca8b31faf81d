// Replacement for the jkhttp HTTP client library (not served): a request to send.
package com.quickjoy.lib.jkhttp;

public class Request {
	final String url;
	final Parameter parameter;
	final boolean post;

	private Request(Builder builder) {
		url = builder.url;
		parameter = builder.parameter;
		post = builder.post;
	}

	public static class Builder {
		private String url;
		private Parameter parameter;
		private boolean post = false;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder parameter(Parameter parameter) {
			this.parameter = parameter;
			return this;
		}

		public Builder post() {
			post = true;
			return this;
		}

		public Builder get() {
			post = false;
			return this;
		}

		public Request build() {
			return new Request(this);
		}
	}
}
