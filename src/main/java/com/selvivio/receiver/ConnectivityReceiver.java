/*
 * Logs whether the device has a connected network each time it gets a broadcast, and changes no
 * state.
 */
package com.selvivio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logs network changes for the SDK.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private static final String TAG = "BaseLib.CR";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and that case is
		// logged as disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		Log.d(TAG, "=>network " + (info != null && info.isConnected() ? "connected" : "disconnected"));
	}
}
