/*
 * Adapts MaiySDKManager login, payment, role reporting and the floating view to the AbsSDKPlugin
 * contract. onCreate creates the manager that the other calls use; until then pay,
 * onSubmitGameInfo and the lifecycle hooks do nothing. A successful vendor login is verified on a
 * new thread with tokenVerify. The verified user is then stored and reported, and the floating
 * view is shown on the UI thread.
 */
package com.zenvoza.usdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.maiy.sdk.MaiySDKManager;
import com.maiy.sdk.domain.LoginErrorMsg;
import com.maiy.sdk.domain.LogincallBack;
import com.maiy.sdk.domain.OnLoginListener;
import com.maiy.sdk.domain.OnPaymentListener;
import com.maiy.sdk.domain.PaymentCallbackInfo;
import com.maiy.sdk.domain.PaymentErrorMsg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenvoZa9917SDKPlugin extends AbsSDKPlugin {

	/**
	 * Null until onCreate runs; login dereferences it without a check, so login requires onCreate
	 * to have run first.
	 */
	private MaiySDKManager sdkmanager;
	public ZenvoZa9917SDKPlugin(Context context) {
		super(context);
	}
	@Override
	public void onApplicationCreate(Application app) {
		
	}
	
	
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		
		// init must be called with the activity before getInstance fetches the manager.
		MaiySDKManager.init(activity);
		sdkmanager = MaiySDKManager.getInstance(activity);
	}
	
	@Override
	public void login(Activity activity) {
		sdkmanager.showLogin(activity, true, new OnLoginListener() {
			
			@Override
			public void loginSuccess(final LogincallBack logincallback)
			{
				Log.i("cgxsdk", "logintime:"+logincallback.logintime+" username:"+logincallback.username);
				
				// Verification and the result callbacks run on a new thread, not inside the vendor
				// callback.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						
						try{
							String uSdkUserId = createUSDKUserId(logincallback.username);						
							Hashtable<String, Object> params = new Hashtable<String, Object>();					
							params.put("username", logincallback.username);						
							params.put("logintime", logincallback.logintime);
							params.put("sign", logincallback.sign);						
							Activity mainActivity = getCurrentActivity();							
							TokenVerifyResponse verifyResponse = tokenVerify(mainActivity, uSdkUserId, params);							
							
							// A null response and an exception each report login failure with a
							// fixed message; a failed response passes its own message through.
							if (verifyResponse == null) {
								notifyLoginFailed("登录失败..");
								return;
							}			
							if (verifyResponse.isSuccess()) {
								UserInfo userDTO;
								// An empty uSdkUniqueKey means the id derived from the username
								// identifies the user; otherwise the server's key does.
								if (TextUtils.isEmpty(verifyResponse.uSdkUniqueKey)) {
									userDTO = new UserInfo(uSdkUserId, verifyResponse.uSdkToken);
								} else {
									userDTO = new UserInfo(verifyResponse.uSdkUniqueKey, verifyResponse.uSdkToken);
								}
								setCurrentUser(userDTO);
								notifyLoginSuccess(userDTO);
								
								//显示浮动窗口
								runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										sdkmanager.showFloatView();										
									}
								});
								
								
							} else {
								notifyLoginFailed(verifyResponse.getRespMsg());
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							notifyLoginFailed("登录失败.");
						}
										
					}
					
				}).start();
			}
			
			@Override
			public void loginError(LoginErrorMsg loginerrormsg)
			{
				// 登录回调失败
				Log.i("cgxsdk", "登录失败："+loginerrormsg);
				notifyLoginFailed("登录失败");
			}
		});
	}
	
	@Override
	public void exit(Activity activity, GameInfo gameInfo,
			final IExitGameListener listener) {
		super.exit(activity, gameInfo, listener);
	}
	
	@Override
	public void pay(final Activity activity, final PayParams payParams) {
		// Returns without any pay callback when the server pay data is empty or the manager has
		// not been created.
		String orderChargeInfo = payParams.getServerPayData();
		if(TextUtils.isEmpty(orderChargeInfo))
		{
			return;
		}
		if(sdkmanager==null)
		{
			return;
		}
		try {
			JSONObject obj = new JSONObject(orderChargeInfo);
			// The amount comes only from the JSON, defaulting to "0".
			String money = obj.optString("money", "0");
			String roleid = obj.optString("roleid", "");
			String serverid = obj.optString("serverid", "");
			String productname = obj.optString("productname", "");
			String productdesc = obj.optString("productdesc", "");
			String attach = obj.optString("attach", "");
			// Non-empty PayParams values replace the JSON ones: JSON roleid "r1" with getRoleId()
			// "r2" sends "r2", while an empty getRoleId() keeps "r1".
			if(!TextUtils.isEmpty(payParams.getRoleId()))
			{
				roleid = payParams.getRoleId();
			}
			if(!TextUtils.isEmpty(payParams.getServerId()))
			{
				serverid = payParams.getServerId();
			}
			if(!TextUtils.isEmpty(payParams.getProductName()))
			{
				productname = payParams.getProductName();
			}
			sdkmanager.showPay(activity, roleid, money, serverid, productname, productdesc, attach, new OnPaymentListener() {

				@Override
				public void paymentSuccess(PaymentCallbackInfo callbackinfo)
				{
					notifyPaySuccess();
				}

				@Override
				public void paymentError(PaymentErrorMsg errorMsg)
				{
					notifyPayFailed("callback支付失败"+errorMsg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
	
	@Override
	public void onSubmitGameInfo(GameInfo gameInfo)
	{
		if(sdkmanager!=null)
		{
			try {
				JSONObject role = new JSONObject("{\"a\":\"123456\",\"b\":{\"a\":\"21612\"}}");
				sdkmanager.setRoleDate(getCurrentActivity(), gameInfo.getRoleId(), gameInfo.getRoleName(), gameInfo.getRoleLevel(), gameInfo.getServerId(), gameInfo.getServerName(), role);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	@Override
	public void onDestroy(Activity activity)
	{
		super.onDestroy(activity);
		if(sdkmanager!=null)
		{
			sdkmanager.recycle();
		}
	}
	
	@Override
	public void onStop(Activity activity)
	{
		if(sdkmanager!=null)
		{
			// The float view is removed on stop and shown again on resume, in each case before the
			// base class hook runs.
			sdkmanager.removeFloatView(sdkmanager.getStateType());
		}
		super.onStop(activity);
	}
	
	@Override
	public void onResume(Activity activity)
	{
		if(sdkmanager!=null)
		{
			sdkmanager.showFloatView();
		}
		super.onResume(activity);
	}
	
}
