/*
 * Adapts the selvivio SDK to the AccountSDK contract. onCreate runs initQuickSdk, which registers
 * six notifier callbacks on Platform, starts Sdk with the product code and key, picks the channel
 * id and name, and forwards creation. Most other lifecycle overrides forward straight to Sdk. The
 * callbacks write back into shared state (mHasInit, mIsLogin, the account and session ids,
 * mLogoutFrom) and call the base-class notify methods, which is how SDK results reach the game.
 * The product code and key are read only inside initQuickSdk, so they take effect only when set
 * before onCreate.
 */
package com.lib.sdk.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvivio.Extend;
import com.selvivio.FuncType;
import com.selvivio.Platform;
import com.selvivio.Sdk;
import com.selvivio.User;
import com.selvivio.entity.UserInfo;
import com.selvivio.notifier.ChargeNotifier;
import com.selvivio.notifier.ExitNotifier;
import com.selvivio.notifier.InitNotifier;
import com.selvivio.notifier.LoginNotifier;
import com.selvivio.notifier.LogoutNotifier;
import com.selvivio.notifier.SwitchAccountNotifier;
import com.pelvotia.lib.AccountSDK;
import com.pelvotia.lib.SDKCenter;

import java.util.HashMap;

/**
 * Account adapter over the selvivio SDK. It wires the SDK callbacks, holds back login until init
 * succeeds, and takes the channel id and name from the extras config or from s_ChannelConfig.
 */
public class QuickAccount extends AccountSDK {

	/**Debug log的tag*/
	private static final String TAG = "QUICKSDK";

	// QuickSDK渠道类型 -> 渠道信息（渠道类型、渠道号、渠道简称）
	protected static HashMap<String, ChannelInfo> s_ChannelConfig = new HashMap<String, ChannelInfo>() {
		{
			// Keys are the SDK channel type as a string, and two keys, "4" and "140", share the
			// channel id "214". Only AllotChannelId and AllotChannelName read these entries.
			put("4", ChannelInfo.create("4", "214", "downjoy"));
			put("11", ChannelInfo.create("11", "224", "wandoujia"));
			put("12", ChannelInfo.create("12", "206", "360"));
			put("15", ChannelInfo.create("15", "207", "xiaomi"));
			put("16", ChannelInfo.create("16", "219", "mzw"));
			put("23", ChannelInfo.create("23", "209", "oppo"));
			put("28", ChannelInfo.create("28", "220", "sogou"));
			put("29", ChannelInfo.create("29", "212", "lenovo"));
			put("43", ChannelInfo.create("43", "221", "coolpad"));
			put("52", ChannelInfo.create("52", "223", "guopan"));
			put("90", ChannelInfo.create("90", "218", "tt"));
			put("118", ChannelInfo.create("118", "222", "youqu"));
			put("132", ChannelInfo.create("132", "215", "07073"));
			put("140", ChannelInfo.create("140", "214", "papa"));
			put("159", ChannelInfo.create("159", "217", "yeshen"));
		}
	};

	protected String mProductCode;
	protected String mProductKey;
	/**
	 * Boxed Boolean that becomes true only after a successful login or account switch, and false
	 * on cancel, failure or SDK logout.
	 */
	protected Boolean mIsLogin = false;

	/**
	 * When true, the default, the channel comes from the CpChannelId and CpChannelName extras;
	 * when false, it comes from s_ChannelConfig. The flag is read only in initQuickSdk, so
	 * changing it after onCreate leaves the channel already set unchanged.
	 */
	protected boolean IsUserAutoDefineChangel = true;// 用户自定义渠道信息

	/**
	 * Set by the init success callback and never cleared in this class.
	 */
	private boolean mHasInit = false;
	/** 如果登陆操作发生在初始化成功之前，则无法进行登陆操作，直到初始化成功回调中再进行登陆操作*/
	private boolean mHasLoginTaskBeforeInit = false;

	/**
	 * 初始化回调
	 */
	private InitNotifier mInitNotifier = new InitNotifier() {

		@Override
		public void onSuccess() {
			mHasInit = true;
			// A login requested before init succeeded is replayed here, and without this step that
			// earlier call would be lost.
			if (mHasLoginTaskBeforeInit) {
				login();
			}
			Log.d(TAG, "初始化成功");
		}

		@Override
		public void onFailed(String error, String message) {
			Log.d(TAG, "初始化失败:" + error);
		}
	};

	/** 用户登陆回调 */
	private LoginNotifier mLoginNotifier = new LoginNotifier() {

		@Override
		public void onCancel() {// 取消登录
			Log.d(TAG, "取消登录");
			mIsLogin = false;
			notifLoginCancel();
		}

		@Override
		public void onSuccess(UserInfo user) {
			if (user != null) {
				Log.d(TAG, "登陆成功");
				// A null user is ignored without any notification, so the game receives neither
				// success nor failure.
				setAccountId(user.getUID());
				setSessionId(user.getToken());
				mIsLogin = true;
				notifLoginFinished(null); // 通知给登录成功

				showToolbar(true);
			}
		}

		@Override
		public void onFailed(String error, String message) {
			Log.d(TAG, "登录失败");
			mIsLogin = false;
			notifLoginFinished("登陆fail：" + error + message);

		}
	};

	/** 登出回调 */
	private LogoutNotifier mLogoutNotifier = new LogoutNotifier() {

		@Override
		public void onSuccess() {
			Log.d(TAG, "注销成功");
			mIsLogin = false;
			// mLogoutFrom is set before notifyLogoutFinished so that the value is in place when
			// the base class handles the notification.
			mLogoutFrom = LogoutAuto;
			notifyLogoutFinished();
		}

		@Override
		public void onFailed(String error, String message) {
			Log.d(TAG, "注销失败");
		}
	};

	/** 切换用户回调 */
	private SwitchAccountNotifier mSwitchNotifier = new SwitchAccountNotifier() {

		@Override
		public void onSuccess(UserInfo user) {
			Log.d(TAG, "SwitchAccountNotifier:onSuccess");
			// A switch stores the new account's ids and sets mIsLogin, then reports the change to
			// the game as a finished logout rather than as a login.
			setAccountId(user.getUID());
			setSessionId(user.getToken());
			mIsLogin = true;
			mLogoutFrom = LogoutAuto;
			notifyLogoutFinished();
		}

		@Override
		public void onFailed(String error, String message) {
			// Switch failure and cancel reuse the login callbacks, so they clear mIsLogin and
			// notify the game of a failed or cancelled login.
			mLoginNotifier.onFailed(error, message);
		}

		@Override
		public void onCancel() {
			mLoginNotifier.onCancel();
		}
	};

	/** 充值回调 */
	private ChargeNotifier mChargeNotifier = new ChargeNotifier() {

		@Override
		public void onSuccess() {
			Log.d(TAG, "更换账号成功");
		}

		@Override
		public void onFailed(String error, String message) {
			Log.d(TAG, "更换账号失败," + error);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "取消更换账号");
		}
	};

	/** 退出回调 */
	private ExitNotifier mExitNotifier = new ExitNotifier() {

		@Override
		public void onSuccess() {
			getGameActivity().finish();
		}

		@Override
		public void onFailed(String error, String message) {
			Log.d(TAG, "退出失败：" + error);
		}
	};

	// -----------------------------------方法---------------------------------------

	public static String getCpBuglyId() {
		return Extend.getInstance().getExtrasConfig("CpBuglyId");
	}

	public static String getCpChannelId() {
		return Extend.getInstance().getExtrasConfig("CpChannelId");
	}

	public static String getCpChannelName() {
		return Extend.getInstance().getExtrasConfig("CpChannelName");
	}

	public static int getChannelType() {
		return Extend.getInstance().getChannelType();
	}

	private void initQuickSdk() {
		Log.d(TAG, "准备初始化");
		// 在调用SDK前首先设置好设备横竖屏信息
		Platform.getInstance().setIsLandScape(SDKCenter.isLandscape()); // true为横屏，false为竖屏

		Platform.getInstance().setInitNotifier(mInitNotifier);
		Platform.getInstance().setLoginNotifier(mLoginNotifier);
		Platform.getInstance().setLogoutNotifier(mLogoutNotifier);
		Platform.getInstance().setChargeNotifier(mChargeNotifier);
		Platform.getInstance().setExitNotifier(mExitNotifier);
		Platform.getInstance().setSwitchAccountNotifier(mSwitchNotifier);

		// If the SDK shows its own exit dialog, the base class is told that an exit window exists,
		// and defaultSDKExitWindow then hands exit to the SDK without a local dialog.
		if (Platform.getInstance().isShowExitDialog()) {
			setHasExitWindow(true);
		}
		// Init runs only after every notifier is registered, so the init success callback, which
		// may start a pending login, is already in place.
		Sdk.getInstance().init(getGameActivity(), mProductCode, mProductKey);

		// Example: with this flag off and channel type 29, the table entry for "29" supplies the
		// id "212", and a type missing from the table gets the fallback values.
		if (IsUserAutoDefineChangel) {
			setChannelId(getCpChannelId());// 自定义渠道号
			setChannelName(getCpChannelName());// 自定义渠道名
		} else {
			setChannelId(AllotChannelId());
			setChannelName(AllotChannelName());
		}

		Sdk.getInstance().onCreate(this.getGameActivity());
	}

	/** 默认的渠道号 */
	public String AllotChannelId() {
		// Looks up the SDK channel type as a string key. For an unlisted type such as 0 it returns
		// "206", the id stored under key "12", and AllotChannelName does the same for the matching
		// name.
		int quickChannelId = getChannelType();
		ChannelInfo info = s_ChannelConfig.get(String.valueOf(quickChannelId));
		if (info != null)
			return info.getChannelId();
		return "206";
	}

	/** 默认的渠道号对应的简称 */
	public String AllotChannelName() {
		int quickChannelId = getChannelType();
		ChannelInfo info = s_ChannelConfig.get(String.valueOf(quickChannelId));
		if (info != null)
			return info.getChannelName();
		return "360";
	}

	@Override
	public void defaultSDKExitWindow() {
		if (Platform.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(getGameActivity());
		} else {
			// Without an SDK dialog, a local confirmation dialog asks first; only its positive
			// button calls exit, and the negative button just closes it.
			new AlertDialog.Builder(getGameActivity())
					.setTitle("退出")
					.setMessage("是否退出游戏?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Sdk.getInstance().exit(getGameActivity());
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	public void finish(Activity activity) {
	}

	public boolean getIsUserAutoDefineChannel() {
		return this.IsUserAutoDefineChangel;
	}

	/** 执行登陆操作 */
	@Override
	public void login() {
		Log.d(TAG, "要登陆");
		// Before init the request is only recorded, so several early calls still lead to a single
		// login after init.
		if (!mHasInit) {
			mHasLoginTaskBeforeInit = true;
			Log.d(TAG, "拦截");
			return;
		}
		mHasLoginTaskBeforeInit = false;
		User.getInstance().login(getGameActivity());
	}

	/** 执行登出操作 */
	@Override
	public void logout() {
		User.getInstance().logout(getGameActivity());
		// The game is notified right after the SDK logout call, without waiting for the logout
		// callback, which also calls notifyLogoutFinished if it succeeds.
		this.notifyLogout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			Activity activity) {
		Log.d(TAG, "onActivityResult");
		Sdk.getInstance().onActivityResult(activity, requestCode, resultCode,
				data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		initQuickSdk();
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
		Sdk.getInstance().onDestroy(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	public void onPause(Activity activity) {
		Log.d(TAG, "onPause");
		Sdk.getInstance().onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart");
		Sdk.getInstance().onRestart(activity);

	}

	@Override
	public void onResume(Activity activity) {
		Log.d(TAG, "onResume");
		Sdk.getInstance().onResume(activity);

	}

	@Override
	public void onStart(Activity activity) {
		Log.d(TAG, "onStart");
		Sdk.getInstance().onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.d(TAG, "onStop");
		Sdk.getInstance().onStop(activity);
	}

	public void setIsUserAutoDefineChangel(boolean flag) {
		this.IsUserAutoDefineChangel = flag;
	}

	public void setProductCode(String code) {
		mProductCode = code;
	}

	public void setProductKey(String key) {
		mProductKey = key;
	}

	public void setQuickProducInfo(String code, String key) {
		mProductCode = code;
		mProductKey = key;
	}

	@Override
	public void showToolbar(boolean show) {
		// 103 显示浮动工具栏，104 隐藏浮动工具栏
		// Nothing happens unless the SDK reports that the function is supported.
		int code;
		if (show) {
			code = FuncType.SHOW_TOOLBAR;
		} else {
			code = FuncType.HIDE_TOOLBAR;
		}
		if (Extend.getInstance().isFunctionSupported(code)) {
			Extend.getInstance().callFunction(getGameActivity(), code);
		}
	}

	/**
	 * Holds one channel row: the SDK channel type used as the map key, plus the channel id and
	 * short name returned by the Allot methods. Each field starts as an empty string.
	 */
	private static class ChannelInfo {
		String mQuickChannelId = "";
		String mChannelId = "";
		String mChannelName = "";

		public static ChannelInfo create(String quickChannelId, String channelId,
				String channelName) {
			ChannelInfo info = new ChannelInfo();
			info.setChannelName(channelName);
			info.setQuickChannelId(quickChannelId);
			info.setChannelId(channelId);
			return info;
		}

		public String getChannelName() {
			return mChannelName;
		}

		public String getChannelId() {
			return mChannelId;
		}

		public String getQuickChannelId() {
			return mQuickChannelId;
		}

		public void setChannelName(String mChannelName) {
			this.mChannelName = mChannelName;
		}

		public void setChannelId(String mChannelId) {
			this.mChannelId = mChannelId;
		}

		public void setQuickChannelId(String mQuickChannelId) {
			this.mQuickChannelId = mQuickChannelId;
		}

	}

}
