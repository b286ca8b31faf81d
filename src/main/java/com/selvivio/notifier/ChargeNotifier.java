/*
 * Callback contract for a charge outcome: success, failure with message and extra, or cancel.
 */
package com.selvivio.notifier;

public interface ChargeNotifier {
    void onSuccess();

    void onFailed(String msg, String extra);

    void onCancel();
}
