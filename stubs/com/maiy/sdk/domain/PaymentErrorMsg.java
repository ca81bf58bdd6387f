package com.maiy.sdk.domain;

/** Stand-in (see MaiySDKManager). */
public class PaymentErrorMsg {

    public final int code;
    public final String msg;

    public PaymentErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "[" + code + "] " + msg;
    }
}
