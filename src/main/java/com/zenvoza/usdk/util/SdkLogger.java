/*
 * Sends SDK messages to Android's debug log under the tag cgxsdk, where the tests read them back.
 */
package com.zenvoza.usdk.util;

import android.util.Log;

public class SdkLogger {

    public static void log(String msg) {
        Log.d("cgxsdk", msg);
    }
}
