/*
 * Writes a throwable's full stack trace at error level under one tag, wherever a failure is
 * swallowed.
 */
package com.selvivio.ex;

import android.util.Log;

public final class ExUtils {
	private static final String TAG = "BaseLib.Ex";

	public static void printThrowableInfo(Throwable throwable) {
		Log.e(TAG, Log.getStackTraceString(throwable));
	}
}
