/*
 * Keeps one static application context that the SDK's library parts read, with its assets, after
 * setContext has run.
 */
package cn.uc.gamesdk;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * The context the SDK's library parts work in. The caller sets it once before using them.
 */
public final class SdkContext {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static AssetManager getAssets() {
		// Throws NullPointerException until setContext has run.
		return sContext.getAssets();
	}
}
