/*
 * Callback contract for login: success carries the user info, while failure and cancel do not.
 */
package com.selvivio.notifier;

import com.selvivio.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String msg, String extra);

    void onCancel();
}
