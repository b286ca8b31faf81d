/*
 * Holds the game's SDKs in static fields and sends each activity lifecycle call out to all of
 * them. all() rebuilds the list on every call in a set order: account, purchase and push when they
 * are set, then the analysis and bug-report SDKs in their maps' own order. Analysis and bug-report
 * SDKs are keyed by class name, so adding a second instance of one class replaces the first. The
 * instance returned by getInstance carries no state; everything lives in the static fields.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registry of the SDKs the game uses: one account, one purchase and one push SDK, and any number
 * of analysis and bug-report SDKs keyed by class name. The static lifecycle calls reach every
 * registered SDK.
 */
public class SDKCenter
{
	private static SDKCenter s_instance = null;
	private static AccountSDK s_account = null;
	private static PurchaseSDK s_purchase = null;
	private static PushSDK s_push = null;
	/**
	 * Keyed by getClass().getName(); HashMap iteration order is unspecified, so these SDKs receive
	 * callbacks in no fixed order.
	 */
	private static HashMap<String, ISDK> s_gameAnalysis = new HashMap<String, ISDK>();
	private static HashMap<String, ISDK> s_bugReport = new HashMap<String, ISDK>();
	/**
	 * False by default, so isLandscape reports true until setIsPortrait(true) is called.
	 */
	private static boolean s_isPortrait = false;

	public static SDKCenter getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new SDKCenter();
		}
		return s_instance;
	}

	public void init()
	{
	}

	private static List<ISDK> all()
	{
		List<ISDK> sdks = new ArrayList<ISDK>();
		if (s_account != null)
			sdks.add(s_account);
		if (s_purchase != null)
			sdks.add(s_purchase);
		if (s_push != null)
			sdks.add(s_push);
		sdks.addAll(s_gameAnalysis.values());
		sdks.addAll(s_bugReport.values());
		return sdks;
	}

	/**
	 * Compares the full class name of each registered SDK exactly; a subclass's name does not
	 * match its base class's name.
	 */
	public static boolean hasThisSDK(String className)
	{
		for (ISDK sdk : all())
		{
			if (sdk.getClass().getName().equals(className))
				return true;
		}
		return false;
	}

	public static void setDefaultAccountSDK(AccountSDK sdk)
	{
		// Replaces any earlier account SDK; passing null drops it from the lifecycle calls.
		s_account = sdk;
	}

	public static void setDefaultPurchaseSDK(PurchaseSDK sdk)
	{
		s_purchase = sdk;
	}

	public static void setDefaultPushSDK(PushSDK sdk)
	{
		s_push = sdk;
	}

	public static void addGameAnalysisSDK(GameAnalysisSDK sdk)
	{
		s_gameAnalysis.put(sdk.getClass().getName(), sdk);
	}

	public static void addBugReportSDK(BugReportSDK sdk)
	{
		s_bugReport.put(sdk.getClass().getName(), sdk);
	}

	public static AccountSDK account()
	{
		return s_account;
	}

	public static PurchaseSDK purchase()
	{
		return s_purchase;
	}

	public static PushSDK push()
	{
		return s_push;
	}

	public static HashMap<String, ISDK> gameAnalysis()
	{
		// Returns the map itself, so changes made through it alter what all() sees.
		return s_gameAnalysis;
	}

	public static HashMap<String, ISDK> bugReport()
	{
		return s_bugReport;
	}

	public static void setIsPortrait(boolean isPortrait)
	{
		s_isPortrait = isPortrait;
	}

	public static boolean isLandscape()
	{
		return !s_isPortrait;
	}

	public static void onCreate(Bundle bundle, Activity activity)
	{
		// Each call builds a fresh list, so an SDK registered during a callback gets the next
		// callback, not this one.
		for (ISDK sdk : all())
			sdk.onCreate(bundle, activity);
	}

	public static void onStart(Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onStart(activity);
	}

	public static void onReStart(Activity activity)
	{
		// The mixed-case name onReStart maps to ISDK.onRestart.
		for (ISDK sdk : all())
			sdk.onRestart(activity);
	}

	public static void onResume(Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onResume(activity);
	}

	public static void onPause(Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onPause(activity);
	}

	public static void onStop(Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onStop(activity);
	}

	public static void onDestroy(Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onDestroy(activity);
	}

	public static void onNewIntent(Intent intent)
	{
		for (ISDK sdk : all())
			sdk.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onActivityResult(requestCode, resultCode, data, activity);
	}

	public static void onWindowFocusChanged(boolean hasFocus, Activity activity)
	{
		for (ISDK sdk : all())
			sdk.onWindowFocusChanged(hasFocus, activity);
	}

	public static void finish(Activity activity)
	{
		for (ISDK sdk : all())
			sdk.finish(activity);
	}
}
