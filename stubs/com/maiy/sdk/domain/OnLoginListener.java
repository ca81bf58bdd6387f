package com.maiy.sdk.domain;

/** Stand-in (see MaiySDKManager). */
public interface OnLoginListener {

    void loginSuccess(LogincallBack logincallback);

    void loginError(LoginErrorMsg loginerrormsg);
}
