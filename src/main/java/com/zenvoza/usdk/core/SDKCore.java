/*
 * Keeps the SDK's process-wide state in static fields: the context, the activities, the config,
 * the event handler, the main and optional sub plugin, the user and the session data. The host
 * must mark the application created and register a main plugin before initSdk runs. initSdk then
 * checks its arguments, resolves the channel id, starts the plugins and sets the initialized flag.
 * After that, other code reads config values through getters that fall back to defaults, and
 * reaches the plugins through getActivePlugin.
 */
package com.zenvoza.usdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenvoza.usdk.api.IEventHandler;
import com.zenvoza.usdk.api.SDKConfig;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.bridge.DebugPlugin;
import com.zenvoza.usdk.util.ResourceReader;
import com.zenvoza.usdk.util.SdkLogger;
import com.zenvoza.usdk.util.SdkUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * SDK实例
 * 
 */

public class SDKCore {

    /**
     * Name of the raw resource, found by name at runtime, whose JSON holds versionname and
     * versioncode.
     */
    private static final String CGX_SDK_VERSION = "cgx_sdk_version";

    private static boolean applicationCreated = false;
    private static Context appContext;
    private static Activity rootActivity;
    private static WeakReference<Activity> currentActivityRef;

    private static SDKConfig sdkConfig;
    private static IEventHandler eventHandler;
    private static AbsSDKPlugin mainPlugin;
    private static AbsSDKPlugin subPlugin;
    private static boolean useSubPlugin = false;

    private static UserInfo currentUser;
    private static String sessionData;

	private static boolean initialized = false;

    /**
     * Hard-coded and independent of the raw resource that readVersionCode reads, so the two values
     * can differ.
     */
    public static int getSdkVersionCode() {
        return 212;
    }

    public static String getSdkVersionName() {
        return "2.1.2";
    }

    /**
     * Looks up the raw resource by name in the calling package and reads "versionname". A missing
     * key gives "1.0.6" through optString, and any exception, such as unreadable text or malformed
     * JSON, is printed and also leaves "1.0.6".
     */
    public static String readVersionName(Context context) {
        String version = "1.0.6";
        try {
            int rid = context.getResources().getIdentifier(CGX_SDK_VERSION,
                    "raw", context.getPackageName());
            String json = ResourceReader.readRawText(context, rid);
            JSONObject obj = new JSONObject(json);
            version = obj.optString("versionname", "1.0.6");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Same lookup as readVersionName but for the integer "versioncode"; a missing key or any
     * failure returns 106.
     */
    public static int readVersionCode(Context context) {
        int version = 106;
        try {
            int rid = context.getResources().getIdentifier(CGX_SDK_VERSION,
                    "raw", context.getPackageName());
            String json = ResourceReader.readRawText(context, rid);
            JSONObject obj = new JSONObject(json);
            version = obj.optInt("versioncode", 106);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void setApplicationCreated(boolean value) {
        applicationCreated = value;
    }

    public static boolean isApplicationCreated() {
        return applicationCreated;
    }

    public static void setMainPlugin(AbsSDKPlugin plugin) {
        SDKCore.mainPlugin = plugin;
    }

    public static AbsSDKPlugin getMainPlugin() {
        return mainPlugin;
    }

    public static void setSubPlugin(AbsSDKPlugin plugin) {
        SDKCore.subPlugin = plugin;
    }

    /**
     * Uses the sub plugin only when useSubPlugin is set and a sub plugin is registered; otherwise
     * it uses the main plugin, which is null until setMainPlugin runs.
     */
    public static AbsSDKPlugin getActivePlugin() {
        return useSubPlugin
                && SDKCore.subPlugin != null ? SDKCore.subPlugin
                : SDKCore.mainPlugin;
    }

    public static String getSessionData() {
        return sessionData;
    }

    public static void setSessionData(String sessionData) {
        SDKCore.sessionData = sessionData;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo currentUser) {
        SDKCore.currentUser = currentUser;
    }

    /**
     * Returns null before any activity is set, and also once the referenced activity has been
     * garbage collected.
     */
    public static Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    /**
     * Clears the old weak reference before replacing it; passing null stores a reference to null,
     * so getCurrentActivity then returns null.
     */
    public static void setCurrentActivity(Activity activity) {
        if (currentActivityRef != null) {
            currentActivityRef.clear();
        }
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    public static Activity getRootActivity() {
        return rootActivity;
    }

    public static void setRootActivity(Activity rootActivity) {
        SDKCore.rootActivity = rootActivity;
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static void setAppContext(Context appContext) {
        SDKCore.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }
    
    public static SDKConfig getSdkConfig() {
		return sdkConfig;
	}
    
    public static IEventHandler getEventHandler() {
    	return eventHandler;
    }
    /**
     * Null is ignored, so a handler can be replaced but never cleared.
     */
    public static void setEventHandler(IEventHandler handler) {
    	if(handler != null) {
    	SDKCore.eventHandler = handler;
    }
    }


    /**
     * Throws IllegalArgumentException if setApplicationCreated(true) has not run or if either
     * argument is null. Returns false, leaving initialized false, when no main plugin is
     * registered, and true otherwise.
     */
    public static boolean initSdk(SDKConfig sdkConfig, IEventHandler eventHandler) {
    	boolean success = true;
		if (!isApplicationCreated()) {
			throw new IllegalArgumentException(
					"ZenvoZaApplication没有实例化. 请继承CGamexApplication，"
							+ "或者在游戏方的Application的onCreate里调用"
							+ "ZenvoZaSDK.onApplicationCreate函数");
		}
		// 参数校验
		if (sdkConfig == null) {
			throw new IllegalArgumentException("sdkConfig is null.");
		}
		if (eventHandler == null) {
			throw new IllegalArgumentException("eventHandler is null.");
		}

		// Both values are stored before every later step, so anything called from here that reads
		// getSdkConfig or getEventHandler already sees them.
		SDKCore.sdkConfig = sdkConfig;
		SDKCore.eventHandler = eventHandler;

		SdkBootstrap.init();
		
		/* 优先获取动态渠道号。
		 * 如果没有动态设置渠道，则读取静态渠道号。
		 * 两个都没有，则予默认。
		 */
		String channelId = AbsSDKPlugin.getDynamicChannelId();
		// A non-empty dynamic id wins, then the static id from the app context, then the fixed
		// default; for example, a dynamic "" and a null static id give the default.
		if(TextUtils.isEmpty(channelId)) {
			channelId = SdkUtils.getStaticChannelId(appContext);
			if(TextUtils.isEmpty(channelId)) {
				channelId = "100000000010";
			}
		}
		
		SDKCore.sdkConfig.setChannelId(channelId);

		SdkLogger.log("--appid=" + SDKCore.sdkConfig.getAppId());
		// Only whether an app key exists is logged; a non-empty key shows as asterisks.
		SdkLogger.log("--appkey=" + (TextUtils.isEmpty(SDKCore.sdkConfig.getAppKey()) ? "" : "******"));
		SdkLogger.log("--channelid=" + SDKCore.sdkConfig.getChannelId());
		SdkLogger.log("--orientation=" + SDKCore.sdkConfig.getOrientation());
        
        // 初始化SDK插件
		if (SDKCore.mainPlugin == null) {
			SdkLogger.log("--sdkPlugin is null.");
			// The chained assignment sets both the return value and the initialized flag to false.
			success = SDKCore.initialized = false;
		} else {
			SdkLogger.log("--sdkPlugin=" + mainPlugin.getClass().getName());
			SdkLogger.log("--sdkId=" + mainPlugin.getSdkId());
			SdkLogger.log("--sdkParams=" + mainPlugin.getSDKParams());

			if (SdkUtils.shouldPrepare(appContext)) {
				SdkUtils.prepare(appContext);
			}
			
			SDKCore.mainPlugin.onUSDKInit();
			if (SDKCore.subPlugin != null) {
				SDKCore.subPlugin.onUSDKInit();	
			}

			// Set before the push request, so isInitialized already reads true while push
			// registration runs.
			SDKCore.initialized = true;
			requestPushIfEnabled();
		}
		
		return success;
    }

    private static void requestPushIfEnabled() {
    	
    	if(SdkUtils.isPushEnabled(getAppContext())) {
			//注册推送
    		SdkLogger.log("--requestPushMessage");
    		SdkUtils.requestPushMessage();
		}
    }
    
    public static boolean isInitialized() {
		return initialized;
	}

    /**
     * These getters return 0, "" and 1 while no config is stored, so they can be called before
     * initSdk.
     */
    public static long getAppId() {
        return sdkConfig != null ? sdkConfig.getAppId() : 0;
    }

    public static String getAppKey() {
        return sdkConfig != null ? sdkConfig.getAppKey() : "";
    }

    public static String getChannelId() {
        return sdkConfig != null ? sdkConfig.getChannelId() : "";
    }

    public static int getOrientation() {
        return sdkConfig != null ? sdkConfig.getOrientation()
                : 1;
    }

    /**
     * A null active plugin gives false, because instanceof is false for null.
     */
    public static boolean isDebugMode() {
        return getActivePlugin() != null
                && getActivePlugin() instanceof DebugPlugin;
    }
    
    

}
