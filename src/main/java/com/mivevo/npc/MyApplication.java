/*
 * Application entry point that only defers to QuickApplication's startup.
 */
package com.mivevo.npc;

import com.lib.sdk.quick.QuickApplication;

public class MyApplication extends QuickApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
