/*
 * Carries one purchase's details, which the game fills in as public fields, and relays the outcome
 * to the game's Listener. startPurchase does nothing here; a channel subclass overrides it. The
 * order serial must be set before a successful notifyPurchaseFinish so that the listener can read
 * it.
 */
package com.pelvotia.lib;

/**
 * Base of the purchase SDK. The game fills the product and role fields, sets a Listener and calls
 * startPurchase(); the subclass reports the end through notifyPurchaseFinish or
 * notifyPurchaseCancel.
 */
public class PurchaseSDK extends ISDK
{
	/** What the game is told when a purchase ends. */
	public interface Listener
	{
		/** error is null on success; getOrderSerial() then holds the order. */
		void onPurchaseFinished(String error);

		void onPurchaseCancel();
	}

	public String mGameUserId;
	public String mGameUserServer;
	public String mGameUserName;
	public String mProductId;
	public String mName;
	/** In cents. */
	public int mPrice;
	public String mPayUrl;

	protected String mOrderSerial;
	protected Listener mListener = null;

	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	public void startPurchase()
	{
	}

	/** A new order id from the role, server and channel, unique by its time stamp. */
	public String getCpOrder(String userId, String server, String channelId, String channel)
	{
		// Example: ("u1", "s2", "10", "ch") at 1234567890123 ms gives u1_s2_10_ch_1234567890123.
		return userId + "_" + server + "_" + channelId + "_" + channel + "_" + System.currentTimeMillis();
	}

	public String getOrderSerial()
	{
		return mOrderSerial;
	}

	public void setOrderSerial(String orderSerial)
	{
		mOrderSerial = orderSerial;
	}

	public void notifyPurchaseFinish(String error)
	{
		// Both notify methods skip the call when no listener is set.
		if (mListener != null)
			mListener.onPurchaseFinished(error);
	}

	public void notifyPurchaseCancel()
	{
		if (mListener != null)
			mListener.onPurchaseCancel();
	}
}
