/*
 * Reports exceptions caught at an ExNode to the server's crash endpoint. Two calls must run before
 * anything is sent: init(Context) stores the context, and init() marks the connection as ready.
 * Until both have run, reportError only logs. The user and stack trace are taken on the calling
 * thread, and the post then runs on Connect's single worker thread, where a failure is only
 * logged.
 */
package com.selvivio.ex;

import android.content.Context;
import android.util.Log;

import com.selvivio.User;
import com.selvivio.entity.UserInfo;
import com.selvivio.net.Connect;

/**
 * Sends errors caught in init, pay and exit to the server as crash data. init(Context) runs at
 * application start; reports are sent once init() has run, after the server connection is set up.
 */
public final class ExCollector {
	private static final String TAG = "BaseLib.ExC";
	private static Context context = null;
	private static boolean ready = false;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static void init() {
		ready = true;
	}

	public static void reportError(final Exception e, final ExNode node) {
		if (!ready || context == null) {
			Log.e(TAG, "=>reportError before init, not sent: " + e);
			return;
		}
		// Read now, not inside the task, so the report names whoever was signed in when the error
		// happened; without a user the uid and name are sent as "".
		final UserInfo user = User.getInstance().getUserInfo();
		final String trace = Log.getStackTraceString(e);
		Connect.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Connect.getInstance().getApiClient().postCrashData(context,
							user == null ? "" : user.getUID(), user == null ? "" : user.getUserName(), "",
							e.getClass().getName(), trace, "1", node.name(), "0");
				} catch (Exception ex) {
					ExUtils.printThrowableInfo(ex);
				}
			}
		});
	}
}
