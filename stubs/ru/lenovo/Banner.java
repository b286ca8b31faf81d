// Stand-in for a channel's splash banner (an ad SDK, not part of this project).
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class Banner {
	public static void lenovo(Activity activity) {
		Log.d("Banner", "banner asked for " + activity.getClass().getName());
	}
}
