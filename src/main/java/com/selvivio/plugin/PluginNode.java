/*
 * Hook points for plugins: a before, a channel-before and an after stage for each of init, login,
 * logout, pay and exit, plus activity lifecycle callbacks and game role setting.
 */
package com.selvivio.plugin;

public enum  PluginNode {
    BEFORE_INIT,// 初始化之前
    BEFOER_CHANNEL_INIT,// 渠道初始化之前
    AFTER_INIT,// 初始化之后

    BEFORE_LOGIN,// 登录之前
    BEFORE_CHANNEL_LOGIN,// 渠道登录之前
    AFTER_LOGIN,// 登录之后

    BEFORE_LOGOUT,// 登出之前
    BEFORE_CHANNEL_LOGOUT,// 渠道登出之前
    AFTER_LOGOUT,// 登出之后

    BEFORE_PAY,// 支付之前
    BEFOER_CHANNEL_PAY,// 渠道支付之前
    AFTER_PAY,// 支付之后

    BEFORE_EXIT,// 退出之前
    BEFORE_CHANNEL_EXIT,// 渠道退出之前
    AFTER_EXIT,// 退出之后

    ON_CREATE,
    ON_START,
    ON_RESTART,
    ON_PAUSE,
    ON_RESUME,
    ON_STOP,
    ON_DESTROY,
    ON_NEW_INTENT,
    ON_ACTIVITY_RESULT,

    SET_GAME_ROLE
}
