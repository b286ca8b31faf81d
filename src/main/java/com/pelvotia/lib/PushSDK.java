/*
 * Gives push SDKs no-op localPush and cancelPush calls to override, keyed by gameChid.
 */
package com.pelvotia.lib;

/**
 * Base of the push SDK: type 1 of localPush is a timer push, time being seconds from now.
 */
public class PushSDK extends ISDK
{
	public void localPush(String gameChid, String msg, String time, int type, int param)
	{
	}

	public void cancelPush(String gameChid)
	{
	}
}
