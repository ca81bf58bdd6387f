/*
 * Checks SDKCore's static state through its setters and initSdk. The tests cover config and
 * handler storage, plugin init order, the one-time prepare step, push registration, channel
 * choice, version reading and defaults. Each test starts from SdkTestSupport.reset so that no
 * state leaks between tests. The first test starts the SdkServerStub server because initSdk
 * registers push there, while the channel test turns push off in the meta-data instead. Work on
 * the push thread shows up only as cgxsdk log lines, which logSoon polls.
 */
package com.zenvoza.usdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.sun.net.httpserver.HttpServer;
import com.zenvoza.server.SdkServerStub;
import com.zenvoza.usdk.SdkTestSupport;
import com.zenvoza.usdk.api.SDKConfig;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.bridge.DebugPlugin;
import com.zenvoza.usdk.plugin.ZenvoZa9917SDKPlugin;
import com.zenvoza.usdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkTestSupport handler = new SdkTestSupport();
    /**
     * Names of the recording plugins, in the order their onUSDKInit ran.
     */
    private final List<String> inits = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // JUnit makes a new instance for each test, but SDKCore's state is static and has to be
        // cleared by hand.
        SdkTestSupport.reset(app);
    }

    @Test
    public void initSdkStoresConfigInitsPluginsPreparesAndRegistersPush() throws Exception {
        SDKCore.setMainPlugin(recordingPlugin("main"));
        SDKCore.setSubPlugin(recordingPlugin("sub"));
        SDKConfig config = new SDKConfig(7, "key", 0);
        // This is true on a fresh install, so the false after initSdk shows that initSdk ran
        // prepare.
        assertTrue(SdkUtils.shouldPrepare(app));
        // The server must be listening before initSdk, because the push thread posts to it. It is
        // stopped in finally even when an assertion fails.
        HttpServer server = SdkServerStub.start();
        try {
            assertTrue(SDKCore.initSdk(config, handler));
            assertTrue(SDKCore.isInitialized());
            assertSame(config, SDKCore.getSdkConfig());
            assertSame(handler, SDKCore.getEventHandler());
            // reset cleared the dynamic channel, so the static channel from raw/cy_channel is
            // expected.
            assertEquals("100000009917", SDKCore.getChannelId());
            assertEquals(Arrays.asList("main", "sub"), inits);
            assertFalse(SdkUtils.shouldPrepare(app));
            // Push runs on its own thread, so this polls the log. The text after "--push: " is the
            // server's msg for app id 7.
            assertTrue(logSoon("--push: push registered for app 7"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void initSdkThrowsBeforeApplicationCreatedAndOnNullArguments() {
        SDKConfig config = new SDKConfig(7, "key", 0);
        SDKCore.setApplicationCreated(false);
        // Each failing call throws IllegalArgumentException, and none of them stores the config.
        assertInitThrows(config, handler);
        SDKCore.setApplicationCreated(true);
        assertInitThrows(null, handler);
        assertInitThrows(config, null);
        assertNull(SDKCore.getSdkConfig());
    }

    @Test
    public void initSdkPicksDynamicThenStaticThenDefaultChannel() {
        SDKCore.setMainPlugin(new DebugPlugin(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("cgx_push_enabled", false);
        SDKConfig config = new SDKConfig(7, "", 0);
        AbsSDKPlugin.setDynamicChannelId("555");
        SDKCore.initSdk(config, handler);
        assertEquals("555", config.getChannelId());
        // An empty dynamic id counts as unset, so the static id wins.
        AbsSDKPlugin.setDynamicChannelId("");
        SDKCore.initSdk(config, handler);
        assertEquals("100000009917", config.getChannelId());
        // From a package without raw/cy_channel, the test expects the default channel.
        SDKCore.setAppContext(otherPackage());
        SDKCore.initSdk(config, handler);
        assertEquals("100000000010", config.getChannelId());
        assertFalse(logSoon("--requestPushMessage"));
    }

    @Test
    public void initSdkWithoutMainPluginReturnsFalse() {
        // reset left no main plugin, so initSdk refuses and the SDK stays uninitialized.
        assertFalse(SDKCore.initSdk(new SDKConfig(7, "key", 0), handler));
        assertFalse(SDKCore.isInitialized());
    }

    @Test
    public void readVersionReadsRawFileElseFallsBack() {
        assertEquals("2.1.2", SDKCore.readVersionName(app));
        assertEquals(212, SDKCore.readVersionCode(app));
        // A package without the version file gets the fallback name and code.
        assertEquals("1.0.6", SDKCore.readVersionName(otherPackage()));
        assertEquals(106, SDKCore.readVersionCode(otherPackage()));
    }

    @Test
    public void stateDefaultsLoginHandlerAndDebugMode() {
        // Before initSdk, the getters return zero, empty strings and orientation 1 rather than
        // null.
        assertEquals(0, SDKCore.getAppId());
        assertEquals("", SDKCore.getAppKey());
        assertEquals("", SDKCore.getChannelId());
        assertEquals(1, SDKCore.getOrientation());
        SDKCore.setCurrentUser(new UserInfo("u", "t"));
        assertTrue(SDKCore.isLoggedIn());
        SDKCore.setCurrentUser(null);
        assertFalse(SDKCore.isLoggedIn());
        SDKCore.setEventHandler(handler);
        // A null handler is ignored, and the previous handler is kept.
        SDKCore.setEventHandler(null);
        assertSame(handler, SDKCore.getEventHandler());
        assertFalse(SDKCore.isDebugMode());
        SDKCore.setMainPlugin(new ZenvoZa9917SDKPlugin(app));
        // Debug mode is false with no plugin or with the channel plugin, and true with
        // DebugPlugin.
        assertFalse(SDKCore.isDebugMode());
        SDKCore.setMainPlugin(new DebugPlugin(app));
        assertTrue(SDKCore.isDebugMode());
    }

    private AbsSDKPlugin recordingPlugin(final String name) {
        // A DebugPlugin that also records its name when initSdk calls onUSDKInit.
        return new DebugPlugin(app) {

            @Override
            public void onUSDKInit() {
                inits.add(name);
            }
        };
    }

    /** A context whose package has none of this app's resources or meta-data. */
    private Context otherPackage() {
        // Only the package name changes, so resource and meta-data lookups under that name miss,
        // while other calls still go to the app.
        return new ContextWrapper(app) {

            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
    }

    private static void assertInitThrows(SDKConfig config, SdkTestSupport handler) {
        try {
            SDKCore.initSdk(config, handler);
            // fail throws an AssertionError, which the catch below does not take, so the test
            // fails.
            fail("initSdk accepted the call");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Polls the cgxsdk log up to 50 times at 20 ms each, about one second. A false result
     * therefore costs the full wait.
     */
    private static boolean logSoon(String msg) {
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cgxsdk")) {
                if (item.msg.equals(msg)) {
                    return true;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
