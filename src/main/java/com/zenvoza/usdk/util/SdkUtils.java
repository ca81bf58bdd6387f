/*
 * Static helpers for the app's own package. They cover manifest meta-data, the channel id shipped
 * as a raw resource, a per-install record in SharedPreferences cgx_sdk of the last SDK version
 * prepared, and push registration. Lookup failures become an empty Bundle or null rather than
 * exceptions. shouldPrepare and prepare work as a pair: prepare stores SDKCore's version code, and
 * shouldPrepare then stays false until that code changes.
 */
package com.zenvoza.usdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenvoza.usdk.core.SDKCore;
import com.zenvoza.usdk.core.SdkBootstrap;

import java.io.IOException;
import java.util.Hashtable;

public class SdkUtils {

    private static final String PREFS = "cgx_sdk";
    private static final String PREPARED_VERSION = "prepared_version";

    /** The manifest's meta-data; empty when the app has none. */
    public static Bundle getMetaData(Context context) {
        try {
            // A missing package and a manifest without meta-data both yield an empty Bundle, so
            // getters such as getBoolean return their defaults.
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The channel id shipped in raw/cy_channel, or null when there is none. */
    public static String getStaticChannelId(Context context) {
        int rid = context.getResources().getIdentifier("cy_channel", "raw",
                context.getPackageName());
        // getIdentifier returns 0 when the context's package has no raw resource of that name.
        if (rid == 0) {
            return null;
        }
        try {
            // trim drops any trailing newline or spaces in the file.
            return ResourceReader.readRawText(context, rid).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** True on the first start of this SDK version in this install. */
    public static boolean shouldPrepare(Context context) {
        // A missing value reads as 0, so a fresh install differs from any non-zero version code.
        return prefs(context).getInt(PREPARED_VERSION, 0) != SDKCore.getSdkVersionCode();
    }

    public static void prepare(Context context) {
        prefs(context).edit().putInt(PREPARED_VERSION, SDKCore.getSdkVersionCode()).apply();
        SdkLogger.log("--prepared version " + SDKCore.getSdkVersionCode());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPushEnabled(Context context) {
        return getMetaData(context).getBoolean("cgx_push_enabled");
    }

    /** Registers this app and channel for push with the SDK's server, on a thread of its own. */
    public static void requestPushMessage() {
        // The POST runs on its own thread, off the caller's. It needs SdkBootstrap.init to have
        // read the server URL, and any failure only reaches the log.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Hashtable<String, Object> fields = new Hashtable<String, Object>();
                // Hashtable refuses null values, so the app id and channel id getters must not
                // return null here.
                fields.put("appid", SDKCore.getAppId());
                fields.put("channelid", SDKCore.getChannelId());
                try {
                    SdkLogger.log("--push: "
                            + SdkBootstrap.post("/push/register", fields).optString("msg"));
                } catch (Exception e) {
                    SdkLogger.log("--push failed: " + e);
                }
            }
        }).start();
    }
}
