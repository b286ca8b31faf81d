/*
 * Wraps a caller's SwitchAccountNotifier. A successful switch stores the new user globally and in
 * the user cache before the delegate hears of it, while failure and cancel are only logged and
 * forwarded. Unlike the login wrapper, it calls no plugin node and runs no channel check.
 */
package com.selvivio.notifier;

import android.app.Activity;
import android.util.Log;

import com.selvivio.Sdk;
import com.selvivio.User;
import com.selvivio.entity.UserInfo;
import com.selvivio.utility.UserCacheUtils;

public final class SwitchAccountNotifierWrapper implements SwitchAccountNotifier {
    private static final String TAG = "BaseLib.BSAN";
    private SwitchAccountNotifier delegate = null;

    public SwitchAccountNotifierWrapper(SwitchAccountNotifier notifier) {
        delegate = notifier;
    }

    /**
     * userInfo must be non-null, since its UID and name are read for the cache; the three other
     * cache fields are written as empty strings.
     */
    @Override
    public final void onSuccess(UserInfo userInfo) {
        Log.d(TAG, "=>BSAN onSuccess");
        // STEP1 [登录已完成] 设置全局变量
        User.getInstance().setUserInfo(userInfo);
        // STEP2 [UserCache] 完成写缓存操作
        Activity a = Sdk.getInstance().getActivity();
        UserCacheUtils.getInstance(a).setCacheInfo(userInfo.getUID(),
                userInfo.getUserName(), "", "", "");
        if (delegate != null)
            delegate.onSuccess(userInfo);
    }

    @Override
    public final void onFailed(String message, String trace) {
        Log.d(TAG, "=>BSAN onFailed message = " + message + ", trace = "+ trace);
        if (delegate != null)
            delegate.onFailed(message, trace);
    }

    @Override
    public final void onCancel() {
        Log.d(TAG, "=>BSAN onCancel");
        if (delegate != null)
            delegate.onCancel();
    }

}
