/*
 * Wraps a caller's PayNotifier so that each payment result is forwarded to the delegate first, and
 * then passed to the after-pay plugin node with a matching status. The delegate gets every
 * argument unchanged, while the plugin gets only one of them.
 */
package com.selvivio.notifier;

import android.util.Log;

import com.selvivio.Sdk;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.plugin.PluginStatus;

public final class PayNotifierWrapper implements PayNotifier {
	private static final String TAG = "BaseLib.BPN";
	private PayNotifier delegate = null;

	public PayNotifierWrapper(PayNotifier notifier) {
		delegate = notifier;
	}

	/**
	 * On success the plugin receives payData, not the order id that it receives on failure and
	 * cancel.
	 */
	@Override
	public final void onSuccess(String orderId, String payData, String extra) {
		Log.d(TAG, "=>BPN onSuccess");
		if (delegate != null)
			delegate.onSuccess(orderId, payData, extra);
		// STEP plugin [充值-成功]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_PAY, Sdk.getInstance().getActivity(), PluginStatus.PAY_SUCCESS, payData);
		
	}

	/**
	 * The plugin call gets only the order id; the message and trace reach only the delegate and
	 * the log.
	 */
	@Override
	public final void onFailed(String orderId, String message, String trace) {
		Log.d(TAG, "=>BPN onFailed message = " + message + ", trace = " + trace);
		if (delegate != null)
			delegate.onFailed(orderId, message, trace);
		// STEP plugin [充值-失败]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_PAY, Sdk.getInstance().getActivity(), PluginStatus.PAY_FAILED, orderId);
	}

	@Override
	public final void onCancel(String orderId) {
		Log.d(TAG, "=>BPN onCancel");
		if (delegate != null)
			delegate.onCancel(orderId);
		// STEP plugin [充值-取消]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_PAY, Sdk.getInstance().getActivity(), PluginStatus.PAY_CANCEL, orderId);
	}
}
