package com.zenvoza.usdk.api;

/**
 * The game's callbacks. They are called on the thread that produced the result.
 */
public interface IEventHandler {

    /**
     * Both plugins shown set the user as current before calling this.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayFailed(String msg);
}
