/*
 * Callback contract for the result of initialisation: success, or failure with message and extra.
 */
package com.selvivio.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String msg, String extra);
}
