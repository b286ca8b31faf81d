/*
 * Keeps the account state a channel subclass fills in (account, session and channel ids) and
 * relays login and logout outcomes to the game's Listener. The subclass overrides login, logout
 * and the UI hooks, which do nothing here. It reports through the notif methods, which skip the
 * call when no listener is set. Where a logout came from is held in mLogoutFrom from the moment
 * the logout starts until notifyLogoutFinished.
 */
package com.pelvotia.lib;

/**
 * Base of the account SDK. The game sets a Listener to hear how login and logout end; the
 * subclass does the work and calls the notif* methods.
 */
public class AccountSDK extends ISDK
{
	public static final int LogoutManual = 0;
	public static final int LogoutAuto = 1;

	/** What the game is told about login and logout. */
	public interface Listener
	{
		/** error is null on success. */
		void onLoginFinished(String error);

		void onLoginCancel();

		/** from is LogoutManual or LogoutAuto. */
		void onLogout(int from);
	}

	/**
	 * Starts as manual; a subclass sets LogoutAuto before reporting a logout the game did not ask
	 * for, and notifyLogoutFinished resets it.
	 */
	protected int mLogoutFrom = LogoutManual;
	/**
	 * These hold empty strings, not null, until a login sets them.
	 */
	protected String mAccountId = "";
	protected String mSessionId = "";
	protected String mChannelId = "";
	protected String mChannelName = "";
	protected boolean mHasExitWindow = false;
	protected Listener mListener = null;

	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	public void login()
	{
	}

	public void logout()
	{
	}

	public void showToolbar(boolean show)
	{
	}

	public void defaultSDKExitWindow()
	{
	}

	public void setHasExitWindow(boolean hasExitWindow)
	{
		mHasExitWindow = hasExitWindow;
	}

	public String getAccountId()
	{
		return mAccountId;
	}

	public void setAccountId(String accountId)
	{
		mAccountId = accountId;
	}

	public String getSessionId()
	{
		return mSessionId;
	}

	public void setSessionId(String sessionId)
	{
		mSessionId = sessionId;
	}

	public String getChannelId()
	{
		return mChannelId;
	}

	public void setChannelId(String channelId)
	{
		mChannelId = channelId;
	}

	public void setChannelName(String channelName)
	{
		mChannelName = channelName;
	}

	public void notifLoginFinished(String error)
	{
		if (mListener != null)
			mListener.onLoginFinished(error);
	}

	public void notifLoginCancel()
	{
		if (mListener != null)
			mListener.onLoginCancel();
	}

	public void notifyLogout()
	{
		if (mListener != null)
			mListener.onLogout(mLogoutFrom);
	}

	/** Tells the game where the finished logout came from, then expects a manual one next. */
	public void notifyLogoutFinished()
	{
		notifyLogout();
		mLogoutFrom = LogoutManual;
	}
}
