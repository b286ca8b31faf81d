// Stand-in for the native package check (libqkcheck.so, not part of this project): it always
// refuses.
package com.game.apkverify;

import android.content.Context;

public class Check {
	public static String getAPKCharacteristic(Context context, String seed) throws Exception {
		throw new SecurityException("package check not available");
	}
}
