/*
 * Sends a message as an exception to every bug-report SDK returned by SDKCenter.bugReport, and
 * stores an app key and id set by callers. The reporting and user-data hooks here are empty and do
 * nothing unless a subclass overrides them.
 */
package com.pelvotia.lib;

import java.util.HashMap;
import java.util.Iterator;

public class BugReportSDK extends ISDK
{
	public static void uploadToBugReport(String str)
	{
		HashMap<String, ISDK> sdks = SDKCenter.bugReport();
		if (sdks != null)
		{
			Iterator<String> i = sdks.keySet().iterator();
			// One exception is built once and passed to every reporter; each map value is cast to
			// BugReportSDK.
			Exception e = new Exception(str);
			while (i.hasNext())
			{
				((BugReportSDK) sdks.get(i.next())).reportException(e);
			}
		}
	}

	public void setAppKey(String appKey)
	{
		mAppKey = appKey;
	}

	public void setAppId(String appId)
	{
		mAppId = appId;
	}

	@Override
	public void prepare()
	{
	}

	public void setUserIdentifier(String identifier)
	{
	}

	public void setUserValue(String key, String value)
	{
	}

	public void reportException(Throwable throwable)
	{
	}

	public void setTag(int tag)
	{
	}

	public void reportExceptionWithCategory(int category, String messageForSP,
			String subclassName, String callStack,
			String messageForBreakpad, boolean exceptionRaised)
	{
	}

	public String mAppKey = null;
	public String mAppId = null;
}
