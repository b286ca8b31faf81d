/*
 * Callback contract reporting whether exit succeeded or failed, with message and extra text.
 */
package com.selvivio.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String msg, String extra);
}
