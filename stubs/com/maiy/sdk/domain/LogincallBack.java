package com.maiy.sdk.domain;

/** Stand-in (see MaiySDKManager): a channel login. */
public class LogincallBack {

    public final String username;
    public final long logintime;
    public final String sign;

    public LogincallBack(String username, long logintime, String sign) {
        this.username = username;
        this.logintime = logintime;
        this.sign = sign;
    }
}
