/*
 * Logs an error at Android's error level as "method: msg", with the stack trace attached.
 */
package cn.uc.gamesdk.log;

import android.util.Log;

public final class SdkLog {
	public static void error(String tag, String method, String msg, Throwable throwable) {
		Log.e(tag, method + ": " + msg, throwable);
	}
}
