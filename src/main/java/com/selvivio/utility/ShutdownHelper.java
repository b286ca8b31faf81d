/*
 * Runs before the channel's exit: it unregisters the SDK's global receiver first, then writes the
 * user cache with flushCache(false), skipping that step when UserCacheUtils gives no instance.
 */
package com.selvivio.utility;

import com.selvivio.Sdk;

/**
 * Winds the SDK down before the channel's exit: the global receiver goes and the user cache is
 * written.
 */
public final class ShutdownHelper {
	private static ShutdownHelper instance = null;

	public static ShutdownHelper getInstance() {
		if (instance == null) {
			instance = new ShutdownHelper();
		}
		return instance;
	}

	public void shutdown() {
		Sdk.getInstance().unregisterGlobalReceiver();
		UserCacheUtils cache = UserCacheUtils.getInstance(Sdk.getInstance().getActivity());
		if (cache != null) {
			cache.flushCache(false);
		}
	}
}
