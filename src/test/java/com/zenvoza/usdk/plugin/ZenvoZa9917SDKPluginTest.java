/*
 * Drives ZenvoZa9917SDKPlugin against MaiySDKManager and a local server from SdkServerStub. It
 * then checks the game callbacks recorded by SdkTestSupport and the channel's role, roleContext
 * and floatViewShown fields. One server serves the whole class. setUp resets static state, builds
 * a started Activity, makes a fresh plugin the main plugin and runs initSdk, so each test begins
 * initialized but without a channel instance until onCreate. Tests wait for callbacks with
 * handler.await, and idle the main looper until the float view shows.
 */
package com.zenvoza.usdk.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.maiy.sdk.MaiySDKManager;
import com.sun.net.httpserver.HttpServer;
import com.zenvoza.server.SdkServerStub;
import com.zenvoza.usdk.SdkTestSupport;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.SDKConfig;
import com.zenvoza.usdk.api.ZenvoZaSDK;
import com.zenvoza.usdk.core.SDKCore;
import com.zenvoza.usdk.core.SdkBootstrap;

import java.util.Arrays;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenvoZa9917SDKPluginTest {

    private static HttpServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkTestSupport handler = new SdkTestSupport();
    private Activity activity;
    private ZenvoZa9917SDKPlugin plugin;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServerStub.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset(app);
        // setup runs the Activity through its create-to-resume steps.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set in SDKCore because the plugin reads the current Activity from there, as the role
        // test shows.
        SDKCore.setCurrentActivity(activity);
        plugin = new ZenvoZa9917SDKPlugin(app);
        SDKCore.setMainPlugin(plugin);
        // initSdk has to come after setMainPlugin, because without a main plugin it returns false.
        SDKCore.initSdk(new SDKConfig(1, "key", 1), handler);
    }

    @Test
    public void onCreateInitsChannelAndPayAndRoleWaitForIt() {
        plugin.pay(activity, payParams("{\"money\":\"6\"}"));
        plugin.onSubmitGameInfo(gameInfo());
        // Before onCreate there is no channel instance for these calls to reach.
        assertNull(MaiySDKManager.getInstance(app));
        plugin.onCreate(activity);
        assertNull(MaiySDKManager.getInstance(app).role);
        // After onCreate the early calls have left no trace: the role is still null and no pay
        // callback came.
        assertTrue(handler.events.isEmpty());
    }

    @Test
    public void loginVerifiesTokenSetsUserThenShowsFloatView() throws Exception {
        MaiySDKManager.setAccount("alice");
        plugin.onCreate(activity);
        plugin.login(activity);
        handler.await(1);
        // The expected id is the name-based UUID of the account, which is the server's unique key
        // rather than createUSDKUserId's form.
        String uniqueKey = UUID.nameUUIDFromBytes("alice".getBytes("UTF-8")).toString();
        assertEquals(Arrays.asList("loginSuccess:" + uniqueKey), handler.events);
        // This is true inside the callback, so the user was stored before the game was told.
        assertTrue(handler.loggedInOnSuccess);
        assertSame(handler.user, SDKCore.getCurrentUser());
        assertFalse(handler.user.getToken().isEmpty());
        // The float view comes later, through the main looper.
        assertTrue(floatViewShownSoon());
    }

    @Test
    public void loginFailsOnChannelErrorServerRefusalAndUnreachableServer() throws Exception {
        plugin.onCreate(activity);
        // No account has been set since reset, so the channel itself reports the failure.
        plugin.login(activity);
        MaiySDKManager.setAccount("");
        plugin.login(activity);
        handler.await(2);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("cgx_server_url", "http://127.0.0.1:1");
        SdkBootstrap.init();
        MaiySDKManager.setAccount("bob");
        plugin.login(activity);
        handler.await(3);
        assertEquals(Arrays.asList("loginFailed:登录失败", "loginFailed:username or sign is empty",
                "loginFailed:登录失败.."), handler.events);
        // None of the failure paths leaves a user behind.
        assertFalse(SDKCore.isLoggedIn());
    }

    @Test
    public void payTakesOrderFromServerDataAndParamsAndReportsChannelAnswer() {
        plugin.onCreate(activity);
        PayParams params = payParams("{\"roleid\":\"r0\",\"serverid\":\"s0\",\"productname\":\"p0\","
                + "\"productdesc\":\"60 gems\",\"attach\":\"order-1\"}");
        params.setRoleId("r1");
        params.setServerId("");
        params.setProductName("Gems");
        plugin.pay(activity, params);
        MaiySDKManager.setPaying(true);
        // With paying set, the same request succeeds.
        plugin.pay(activity, params);
        plugin.pay(activity, payParams("not json"));
        plugin.pay(activity, payParams(""));
        // Order data that is not JSON, or is empty, gives no callback, so the list holds exactly
        // two events.
        assertEquals(Arrays.asList("payFailed:callback支付失败[-1] not paid: 0 for Gems (60 gems, "
                + "attach order-1) to role r1 on server s0", "paySuccess"), handler.events);
    }

    @Test
    public void submitGameInfoReportsRoleWithCurrentActivity() {
        plugin.onCreate(activity);
        // This Activity is built but not set up, and it differs from the Activity given to
        // onCreate.
        Activity current = Robolectric.buildActivity(Activity.class).get();
        SDKCore.setCurrentActivity(current);
        plugin.onSubmitGameInfo(gameInfo());
        MaiySDKManager channel = MaiySDKManager.getInstance(app);
        // The channel gets the Activity that is current at submit time.
        assertSame(current, channel.roleContext);
        // The role array follows GameInfo's order: id, name, level, server id, server name.
        assertArrayEquals(new String[] {"r1", "Hero", "3", "s1", "Server 1"}, channel.role);
    }

    @Test
    public void exitTellsTheGameToExit() {
        // A one-element array lets the anonymous listener set a flag that the test can read.
        final boolean[] exited = new boolean[1];
        plugin.onCreate(activity);
        plugin.exit(activity, gameInfo(), new IExitGameListener() {

            @Override
            public void onExitGame() {
                exited[0] = true;
            }
        });
        // The listener ran before exit returned.
        assertTrue(exited[0]);
    }

    @Test
    public void lifeCycleHidesAndShowsFloatViewAndRecyclesChannel() {
        plugin.onCreate(activity);
        MaiySDKManager channel = MaiySDKManager.getInstance(app);
        plugin.onResume(activity);
        assertTrue(channel.floatViewShown);
        plugin.onStop(activity);
        // onStop hides the float view, and each onResume shows it again.
        assertFalse(channel.floatViewShown);
        plugin.onResume(activity);
        assertTrue(channel.floatViewShown);
        plugin.onDestroy(activity);
        // onDestroy recycles the channel and leaves no instance.
        assertNull(MaiySDKManager.getInstance(app));
    }

    @Test
    public void zenvoZaSdkStartsThePluginAndLogsInAVerifiedUser() throws Exception {
        SdkTestSupport.reset(app);
        // Cleared so that the flag has to come from onApplicationCreate itself; otherwise initSdk
        // would throw.
        SDKCore.setApplicationCreated(false);
        MaiySDKManager.setAccount("carol");
        // Installs a new channel plugin in place of the one setUp made.
        ZenvoZaSDK.onApplicationCreate(app);
        assertTrue(ZenvoZaSDK.initSdk(new SDKConfig(1, "key", 1), handler));
        ZenvoZaSDK.onCreate(activity);
        ZenvoZaSDK.login(activity);
        handler.await(1);
        // The manifest's sdk id is 9917, so createUSDKUserId gives 9917_carol, yet the id reported
        // below is the UUID.
        assertEquals("9917_carol", SDKCore.getMainPlugin().createUSDKUserId("carol"));
        assertEquals(UUID.nameUUIDFromBytes("carol".getBytes("UTF-8")).toString(),
                handler.user.getUserId());
        assertNotNull(handler.user.getToken());
    }

    private boolean floatViewShownSoon() throws InterruptedException {
        MaiySDKManager channel = MaiySDKManager.getInstance(app);
        // Up to 100 rounds of 20 ms, two seconds in all. Each round idles the main looper so that
        // tasks posted through runOnUiThread run.
        for (int i = 0; i < 100 && !channel.floatViewShown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return channel.floatViewShown;
    }

    private static PayParams payParams(String serverPayData) {
        PayParams params = new PayParams();
        params.setServerPayData(serverPayData);
        return params;
    }

    private static GameInfo gameInfo() {
        GameInfo gameInfo = new GameInfo();
        gameInfo.setRoleId("r1");
        gameInfo.setRoleName("Hero");
        gameInfo.setRoleLevel("3");
        gameInfo.setServerId("s1");
        gameInfo.setServerName("Server 1");
        return gameInfo;
    }
}
