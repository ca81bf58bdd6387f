/*
 * A test helper with two roles. reset puts SDKCore, the dynamic channel and MaiySDKManager back to
 * a starting state, and an instance acts as the IEventHandler that records each callback as a
 * string. Callbacks may arrive on other threads, so adding and waiting share this object's
 * monitor, and await blocks until enough events have arrived.
 */
package com.zenvoza.usdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.maiy.sdk.MaiySDKManager;
import com.zenvoza.usdk.api.IEventHandler;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.core.SDKCore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Resets the SDK's static state between tests, and records the game's callbacks. */
public class SdkTestSupport implements IEventHandler {

    public final List<String> events = new ArrayList<String>();
    public UserInfo user;
    public boolean loggedInOnSuccess;

    public static void reset(Application app) throws Exception {
        for (String name : new String[] {"sdkConfig", "eventHandler", "mainPlugin", "subPlugin",
                "currentUser", "initialized"}) {
            Field field = SDKCore.class.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive boolean field cannot be set to null, so flags get false and object
            // fields get null.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        // Left true so that tests can call initSdk without going through onApplicationCreate.
        SDKCore.setApplicationCreated(true);
        SDKCore.setAppContext(app);
        AbsSDKPlugin.setDynamicChannelId(null);
        MaiySDKManager.setAccount(null);
        MaiySDKManager.setPaying(false);
        // Recycling the channel makes later getInstance calls return null until a plugin's
        // onCreate runs again.
        if (MaiySDKManager.getInstance(app) != null) {
            MaiySDKManager.getInstance(app).recycle();
        }
    }

    @Override
    public synchronized void onLoginSuccess(UserInfo userInfo) {
        user = userInfo;
        // Taken inside the callback, this shows whether the user was stored before the game was
        // told.
        loggedInOnSuccess = SDKCore.isLoggedIn();
        add("loginSuccess:" + userInfo.getUserId());
    }

    @Override
    public void onLoginFailed(String msg) {
        add("loginFailed:" + msg);
    }

    @Override
    public void onPaySuccess() {
        add("paySuccess");
    }

    @Override
    public void onPayFailed(String msg) {
        add("payFailed:" + msg);
    }

    private synchronized void add(String event) {
        events.add(event);
        notifyAll();
    }

    /** Waits until that many callbacks have come, from whatever thread. */
    public synchronized void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            // wait releases the monitor so that add can run on another thread, and the 100 ms step
            // rechecks the ten-second deadline.
            wait(100);
        }
        assertTrue("callbacks so far: " + events, events.size() >= count);
    }
}
