/*
 * Callback contract reporting whether logout succeeded or failed, with message and extra text.
 */
package com.selvivio.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String msg, String extra);
}
