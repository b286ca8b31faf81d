/*
 * An immutable name/value pair for one field of a form post.
 */
package com.selvivio.net;

/**
 * One posted form field.
 */
public final class RequestParam {
	public final String name;
	public final String value;

	public RequestParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
