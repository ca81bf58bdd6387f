package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.content.Context;

import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;

/**
 * Runs the game without a channel: set it with SDKCore.setMainPlugin.
 */
public class DebugPlugin extends AbsSDKPlugin {

	public DebugPlugin(Context context) {
		super(context);
	}

	/** Signs in a local user with an empty token. */
	@Override
	public void login(Activity activity) {
		// The user is set before the callback, so the game sees isLoggedIn true inside it.
		UserInfo userInfo = new UserInfo(createUSDKUserId("debug"), "");
		setCurrentUser(userInfo);
		notifyLoginSuccess(userInfo);
	}

	@Override
	public void pay(Activity activity, PayParams payParams) {
		// Fails at once on the caller's thread; no order is made.
		notifyPayFailed("no payment in debug mode");
	}
}
