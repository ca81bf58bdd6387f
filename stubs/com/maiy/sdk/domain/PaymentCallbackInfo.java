package com.maiy.sdk.domain;

/** Stand-in (see MaiySDKManager): a paid order. */
public class PaymentCallbackInfo {

    public final String money;
    public final String msg;

    public PaymentCallbackInfo(String money, String msg) {
        this.money = money;
        this.msg = msg;
    }
}
