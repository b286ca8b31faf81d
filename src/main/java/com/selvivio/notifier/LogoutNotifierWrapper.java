/*
 * Wraps a caller's LogoutNotifier so that each logout result also runs the after-logout plugin
 * node with a success or failure status, after the delegate has been told. On success the global
 * user info is cleared first, so the delegate and the plugins already see no logged-in user. A
 * null delegate is simply skipped.
 */
package com.selvivio.notifier;

import android.util.Log;

import com.selvivio.Sdk;
import com.selvivio.User;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.plugin.PluginStatus;

public final class LogoutNotifierWrapper implements LogoutNotifier {
	private static final String TAG = "BaseLib.BLON";
	private LogoutNotifier delegate = null;

	public LogoutNotifierWrapper(LogoutNotifier notifier) {
		delegate = notifier;
	}

	@Override
	public final void onSuccess() {
		Log.d(TAG, "=>BLON onSuccess");
		User.getInstance().setUserInfo(null);
		if (delegate != null)
			delegate.onSuccess();
		// STEP plugin [注销-成功]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGOUT, Sdk.getInstance().getActivity(), PluginStatus.LOGOUT_SUCCESS);
	}

	@Override
	public final void onFailed(String message, String trace) {
		Log.d(TAG, "=>BLON onFailed message = " + message + ", trace = " + trace);
		if (delegate != null)
			delegate.onFailed(message, trace);
		// STEP plugin [注销-失败]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGOUT, Sdk.getInstance().getActivity(), PluginStatus.LOGOUT_FAILED);
	}
}
