/*
 * Wraps a caller's ExitNotifier so that SDK-side steps run with each exit result. On success it
 * first calls the after-exit plugin node and releases the plugin manager, and only then forwards
 * to the delegate. A failure is only logged and forwarded. A null delegate is allowed and is
 * simply skipped.
 */
package com.selvivio.notifier;

import android.util.Log;

import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;

public final class ExitNotifierWrapper implements ExitNotifier {
	private static final String TAG = "BaseLib.BEN";
	private ExitNotifier delegate = null;

	public ExitNotifierWrapper(ExitNotifier notifier) {
		delegate = notifier;
	}

	@Override
	public final void onSuccess() {
		Log.d(TAG, "=>BEN onSuccess");
		// STEP plugin [退出游戏-退出〗后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_EXIT);
		PluginManager.getInstance().release();
		if (delegate != null)
			delegate.onSuccess();
	}

	@Override
	public final void onFailed(String message, String trace) {
		Log.d(TAG, "=>BEN onFailed message = " + message + ", trace = " + trace);
		if (delegate != null)
			delegate.onFailed(message, trace);
	}
}
