/*
 * A static facade for the game: onApplicationCreate installs ZenvoZa9917SDKPlugin as SDKCore's
 * main plugin, and each later call goes through SDKCore, mostly to whichever plugin it reports as
 * active. The calls must come in this order: onApplicationCreate, then initSdk, then onCreate with
 * the root Activity, and only then login, pay and the rest.
 */
package com.zenvoza.usdk.api;

import android.app.Activity;
import android.app.Application;

import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.core.SDKCore;
import com.zenvoza.usdk.plugin.ZenvoZa9917SDKPlugin;

/**
 * The game's one entry point. Each call is handed on to SDKCore and the active plugin.
 */
public class ZenvoZaSDK {

    /** Call from the game's Application.onCreate, before initSdk. */
    public static void onApplicationCreate(Application app) {
        SDKCore.setAppContext(app);
        AbsSDKPlugin plugin = new ZenvoZa9917SDKPlugin(app);
        SDKCore.setMainPlugin(plugin);
        plugin.onApplicationCreate(app);
        // Set last, so that by the time initSdk stops throwing IllegalArgumentException, a plugin
        // is already in place.
        SDKCore.setApplicationCreated(true);
    }

    public static boolean initSdk(SDKConfig sdkConfig, IEventHandler eventHandler) {
        return SDKCore.initSdk(sdkConfig, eventHandler);
    }

    public static void onCreate(Activity activity) {
        SDKCore.setRootActivity(activity);
        // Both are set before the plugin's onCreate so that the plugin can read the current
        // Activity.
        SDKCore.setCurrentActivity(activity);
        SDKCore.getActivePlugin().onCreate(activity);
    }

    public static void onResume(Activity activity) {
        // Keeps the current Activity up to date when the game returns to one.
        SDKCore.setCurrentActivity(activity);
        SDKCore.getActivePlugin().onResume(activity);
    }

    public static void onStop(Activity activity) {
        SDKCore.getActivePlugin().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        SDKCore.getActivePlugin().onDestroy(activity);
    }

    public static void login(Activity activity) {
        SDKCore.getActivePlugin().login(activity);
    }

    public static void pay(Activity activity, PayParams payParams) {
        SDKCore.getActivePlugin().pay(activity, payParams);
    }

    public static void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener) {
        SDKCore.getActivePlugin().exit(activity, gameInfo, listener);
    }

    public static void submitGameInfo(GameInfo gameInfo) {
        SDKCore.getActivePlugin().onSubmitGameInfo(gameInfo);
    }
}
