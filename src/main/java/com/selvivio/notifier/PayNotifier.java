/*
 * Callback contract for a payment outcome, each keyed by order id, with payload or message extras.
 */
package com.selvivio.notifier;

public interface PayNotifier {

    public void onSuccess(String orderId, String payData, String extra);

    public void onFailed(String orderId, String msg, String extra);

    public void onCancel(String orderId);

}
