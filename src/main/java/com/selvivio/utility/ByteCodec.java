/*
 * Turns bytes into standard Base64 with no line breaks, so the text fits in one form field.
 */
package com.selvivio.utility;

import android.util.Base64;

/**
 * Binary values in request parameters travel as Base64 text.
 */
public final class ByteCodec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
