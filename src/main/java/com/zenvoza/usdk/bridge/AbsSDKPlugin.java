package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.core.SDKCore;
import com.zenvoza.usdk.core.SdkBootstrap;
import com.zenvoza.usdk.util.SdkLogger;
import com.zenvoza.usdk.util.SdkUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * A channel's plugin: life cycle hooks, login and pay, and what every channel shares (the
 * manifest's SDK params, token verification by the SDK's server, the game's callbacks).
 */
public abstract class AbsSDKPlugin {

	/**
	 * Static, so it outlives plugin instances and is shared by all of them.
	 */
	private static String dynamicChannelId;

	protected final Context context;

	public AbsSDKPlugin(Context context) {
		this.context = context;
	}

	public void onApplicationCreate(Application app) {
	}

	public void onCreate(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onSubmitGameInfo(GameInfo gameInfo) {
	}

	public void onUSDKInit() {
	}

	public abstract void login(Activity activity);

	public abstract void pay(Activity activity, PayParams payParams);

	/**
	 * Tells the game to exit at once. A channel with its own exit dialog overrides this.
	 */
	public void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener) {
		// Runs on the caller's thread, before exit returns.
		listener.onExitGame();
	}

	/** The manifest's meta-data. */
	public Bundle getSDKParams() {
		return SdkUtils.getMetaData(context);
	}

	public int getSdkId() {
		// Gives 0 when the manifest lacks cgx_sdk_id, because getSDKParams never returns null.
		return getSDKParams().getInt("cgx_sdk_id");
	}

	/** A channel the game sets at run time; it wins over the static channel. */
	public static String getDynamicChannelId() {
		return dynamicChannelId;
	}

	public static void setDynamicChannelId(String channelId) {
		dynamicChannelId = channelId;
	}

	public String createUSDKUserId(String username) {
		// Example: sdk id 9917 and username carol give 9917_carol.
		return getSdkId() + "_" + username;
	}

	/**
	 * Asks the SDK's server to verify a channel login. Returns null when the server can't be
	 * reached or answers no JSON.
	 */
	public TokenVerifyResponse tokenVerify(Activity activity, String uSdkUserId,
			Hashtable<String, Object> params) {
		// A copy, so the caller's table is left unchanged. The puts below overwrite any caller
		// keys with the same names. Hashtable takes no null values, so a null uSdkUserId throws
		// before the try.
		Hashtable<String, Object> fields = new Hashtable<String, Object>(params);
		fields.put("appid", SDKCore.getAppId());
		fields.put("channelid", SDKCore.getChannelId());
		fields.put("sdkid", getSdkId());
		fields.put("userid", uSdkUserId);
		try {
			// Blocks the calling thread for the whole request.
			return new TokenVerifyResponse(SdkBootstrap.post("/user/verify", fields));
		} catch (Exception e) {
			// Any failure, including a bad address or an answer that is not JSON, ends in null, so
			// callers must check.
			SdkLogger.log("--tokenVerify failed: " + e);
			return null;
		}
	}

	protected Activity getCurrentActivity() {
		return SDKCore.getCurrentActivity();
	}

	protected void setCurrentUser(UserInfo userInfo) {
		SDKCore.setCurrentUser(userInfo);
	}

	/* The game's callbacks run on the calling thread. */
	protected void notifyLoginSuccess(UserInfo userInfo) {
		// Runs on whatever thread calls it; nothing here switches to the main thread.
		SDKCore.getEventHandler().onLoginSuccess(userInfo);
	}

	protected void notifyLoginFailed(String msg) {
		SDKCore.getEventHandler().onLoginFailed(msg);
	}

	protected void notifyPaySuccess() {
		SDKCore.getEventHandler().onPaySuccess();
	}

	protected void notifyPayFailed(String msg) {
		SDKCore.getEventHandler().onPayFailed(msg);
	}

	protected void runOnUiThread(Runnable runnable) {
		// Always posts, even from the main thread, so the runnable runs later and never inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The server's answer to a token verification. */
	public static class TokenVerifyResponse {

		public String uSdkUniqueKey;
		public String uSdkToken;
		private final int code;
		private final String respMsg;

		TokenVerifyResponse(JSONObject json) {
			// A missing or non-numeric code gives -1, so it never counts as success.
			code = json.optInt("code", -1);
			respMsg = json.optString("msg");
			// Missing fields read as empty strings, not null.
			uSdkUniqueKey = json.optString("uniquekey");
			uSdkToken = json.optString("token");
		}

		public boolean isSuccess() {
			return code == 0;
		}

		public String getRespMsg() {
			return respMsg;
		}
	}
}
