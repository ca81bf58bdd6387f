/*
 * Runs a scripted game session on Robolectric's Android host and prints each answer the SDK gives.
 * main stores its three arguments as system properties and runs the play test through JUnit, whose
 * result becomes the process exit status. play follows the order the SDK needs: application
 * create, initSdk with the handler, Activity create, login, then the role report, pay, exit and
 * the life cycle calls. Along the way it reads the account, role id and pay JSON back from those
 * properties.
 */
import android.app.Activity;

import com.maiy.sdk.MaiySDKManager;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IEventHandler;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.SDKConfig;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.api.ZenvoZaSDK;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An example game, with Robolectric as its Android host: it does a game's part and prints what
 * comes back. Arguments: the channel account, the role id, the server pay JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static void main(String[] args) {
        // Needs all three arguments, because fewer throws ArrayIndexOutOfBoundsException before
        // any test runs. Properties are how the values reach play, which JUnit calls without
        // arguments.
        System.setProperty("example.account", args[0]);
        System.setProperty("example.role", args[1]);
        System.setProperty("example.pay", args[2]);
        Result result = JUnitCore.runClasses(ExampleGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when play passed, and 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws InterruptedException {
        // What the player types into the channel's login, handed to the sign-in stand-in.
        MaiySDKManager.setAccount(System.getProperty("example.account"));
        ZenvoZaSDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        // Both login callbacks count this down, so the wait below ends on failure as well as on
        // success.
        final CountDownLatch login = new CountDownLatch(1);
        ZenvoZaSDK.initSdk(new SDKConfig(1001, "example-key", 1), new IEventHandler() {

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                System.out.println("login: user " + userInfo.getUserId() + ", token "
                        + userInfo.getToken());
                login.countDown();
            }

            @Override
            public void onLoginFailed(String msg) {
                System.out.println("login failed: " + msg);
                login.countDown();
            }

            @Override
            public void onPaySuccess() {
                System.out.println("pay: paid");
            }

            @Override
            public void onPayFailed(String msg) {
                System.out.println("pay failed: " + msg);
            }
        });
        // setup drives the Activity through its create-to-resume steps before the SDK sees it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate comes before login because it records the current Activity and lets the plugin
        // set up the channel that login uses.
        ZenvoZaSDK.onCreate(activity);
        ZenvoZaSDK.login(activity);
        // Waits at most ten seconds. The result of await is not checked, so play also goes on
        // after a timeout.
        login.await(10, TimeUnit.SECONDS);

        GameInfo role = new GameInfo();
        role.setRoleId(System.getProperty("example.role"));
        role.setRoleName("Hero");
        role.setRoleLevel("1");
        role.setServerId("s1");
        role.setServerName("Server 1");
        ZenvoZaSDK.submitGameInfo(role);
        // Reads back the channel's role array to show what submitGameInfo passed on.
        System.out.println("role: the channel has "
                + Arrays.toString(MaiySDKManager.getInstance(activity).role));

        PayParams payParams = new PayParams();
        payParams.setServerPayData(System.getProperty("example.pay"));
        payParams.setRoleId(role.getRoleId());
        ZenvoZaSDK.pay(activity, payParams);

        ZenvoZaSDK.exit(activity, role, new IExitGameListener() {

            @Override
            public void onExitGame() {
                System.out.println("exit: the game closes");
            }
        });
        ZenvoZaSDK.onStop(activity);
        ZenvoZaSDK.onResume(activity);
        ZenvoZaSDK.onDestroy(activity);
    }
}
