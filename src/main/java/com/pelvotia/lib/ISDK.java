/*
 * Gives every SDK a no-op lifecycle to override, a free-form string map for extra info, and a
 * Handler bound to the main looper. Because the Handler uses Looper.getMainLooper(), an SDK may be
 * built on any thread and still run posted work on the UI thread. SDKCenter forwards the activity
 * callbacks to these methods.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Base of every SDK that SDKCenter registers. It is a Handler on the main looper, so subclasses
 * can post work from the engine's thread to the UI thread. The lifecycle methods do nothing here.
 */
public class ISDK extends Handler
{
	/**
	 * Keys and values are whatever callers agree on; a missing key reads as null.
	 */
	protected HashMap<String, String> mOtherInfo = new HashMap<String, String>();

	public ISDK()
	{
		super(Looper.getMainLooper());
	}

	public Activity getGameActivity()
	{
		return LibMain.getsGameActivity();
	}

	public String getOtherInfo(String key)
	{
		return mOtherInfo.get(key);
	}

	public void setOtherInfo(String key, String value)
	{
		mOtherInfo.put(key, value);
	}

	public void prepare()
	{
	}

	/**
	 * prepare() runs on the main thread once the work under way there (the game activity's
	 * creation, which also creates the other SDKs) is done, so it sees them set up.
	 */
	public void prepareSDK()
	{
		post(new Runnable()
		{
			public void run()
			{
				prepare();
			}
		});
	}

	public boolean isDefault()
	{
		// The base answer is false unless a subclass overrides it.
		return false;
	}

	public void onCreate(Bundle savedInstanceState, Activity activity)
	{
	}

	public void onStart(Activity activity)
	{
	}

	public void onRestart(Activity activity)
	{
	}

	public void onResume(Activity activity)
	{
	}

	public void onPause(Activity activity)
	{
	}

	public void onStop(Activity activity)
	{
	}

	public void onDestroy(Activity activity)
	{
	}

	public void onNewIntent(Intent intent)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
	}

	public void onWindowFocusChanged(boolean hasFocus, Activity activity)
	{
	}

	public void finish(Activity activity)
	{
	}
}
