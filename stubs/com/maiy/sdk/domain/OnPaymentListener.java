package com.maiy.sdk.domain;

/** Stand-in (see MaiySDKManager). */
public interface OnPaymentListener {

    void paymentSuccess(PaymentCallbackInfo callbackinfo);

    void paymentError(PaymentErrorMsg errorMsg);
}
