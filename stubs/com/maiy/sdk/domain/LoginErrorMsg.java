package com.maiy.sdk.domain;

/** Stand-in (see MaiySDKManager): why a channel login failed. */
public class LoginErrorMsg {

    public final String msg;

    public LoginErrorMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
