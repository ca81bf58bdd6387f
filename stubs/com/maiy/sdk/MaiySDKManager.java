package com.maiy.sdk;

import android.app.Activity;
import android.content.Context;

import com.maiy.sdk.domain.LoginErrorMsg;
import com.maiy.sdk.domain.LogincallBack;
import com.maiy.sdk.domain.OnLoginListener;
import com.maiy.sdk.domain.OnPaymentListener;
import com.maiy.sdk.domain.PaymentCallbackInfo;
import com.maiy.sdk.domain.PaymentErrorMsg;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * STAND-IN for the 9917 channel's SDK (sign-in and billing), not the channel's code: no channel
 * is reached. Login signs in the account set with setAccount (what a player would type into the
 * channel's login), or fails when none is set. Pay answers unpaid unless setPaying(true) was
 * called. It keeps whether the float view shows and the last role it was given.
 */
public class MaiySDKManager {

    private static MaiySDKManager instance;
    private static String account;
    private static boolean paying;

    public boolean floatViewShown;
    public Context roleContext;
    public String[] role;

    public static void setAccount(String username) {
        account = username;
    }

    public static void setPaying(boolean value) {
        paying = value;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new MaiySDKManager();
        }
    }

    /** Null before init and after recycle. */
    public static MaiySDKManager getInstance(Context context) {
        return instance;
    }

    public void showLogin(Activity activity, boolean autoLogin, OnLoginListener listener) {
        if (account == null) {
            listener.loginError(new LoginErrorMsg("no account signed in"));
            return;
        }
        long logintime = System.currentTimeMillis() / 1000;
        listener.loginSuccess(new LogincallBack(account, logintime, md5(account + logintime)));
    }

    public void showPay(Activity activity, String roleid, String money, String serverid,
            String productname, String productdesc, String attach, OnPaymentListener listener) {
        String order = money + " for " + productname + " (" + productdesc + ", attach " + attach
                + ") to role " + roleid + " on server " + serverid;
        if (paying) {
            listener.paymentSuccess(new PaymentCallbackInfo(money, "paid " + order));
        } else {
            listener.paymentError(new PaymentErrorMsg(-1, "not paid: " + order));
        }
    }

    public void setRoleDate(Context context, String roleid, String rolename, String rolelevel,
            String serverid, String servername, JSONObject ext) {
        roleContext = context;
        role = new String[] {roleid, rolename, rolelevel, serverid, servername};
    }

    public void showFloatView() {
        floatViewShown = true;
    }

    public void removeFloatView(int stateType) {
        floatViewShown = false;
    }

    /** 1 while the float view shows, else 0. */
    public int getStateType() {
        return floatViewShown ? 1 : 0;
    }

    public void recycle() {
        floatViewShown = false;
        instance = null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
