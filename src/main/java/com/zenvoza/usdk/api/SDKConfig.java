/*
 * Holds the app id, key and screen orientation, all fixed at construction. It also holds a channel
 * id that initSdk writes back into this same object, so the caller's config changes.
 */
package com.zenvoza.usdk.api;

/**
 * What the game hands to initSdk. The channel id is filled in by SDKCore.initSdk.
 */
public class SDKConfig {

    private final long appId;
    private final String appKey;
    private final int orientation;
    /**
     * Null until initSdk runs, and overwritten by each later initSdk call.
     */
    private String channelId;

    public SDKConfig(long appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getOrientation() {
        return orientation;
    }
}
