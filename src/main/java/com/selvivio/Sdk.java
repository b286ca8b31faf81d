/*
 * Acts as a single shared entry point that passes host activity lifecycle calls to a channel
 * adapter from AdapterProvider, then fires the matching PluginManager hook. Initialization stores
 * the activity and runs BEFORE_INIT plugins. It then reads a cached flag, which later decides
 * whether channel init and exit go to the adapter or to plugins using
 * PluginConstants.switchChannelMethod. After that it records orientation, product and version
 * settings in Platform and AppConfig and starts networking and error collection. Failures in init
 * and exit are logged and reported to ExCollector, not thrown. init must run before exit or
 * isSDKShowExitDialog, because it sets the flag they depend on.
 */
package com.selvivio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.selvivio.apiadapter.IAdapterFactory;
import com.selvivio.receiver.ConnectivityReceiver;
import com.selvivio.ex.ExCollector;
import com.selvivio.ex.ExNode;
import com.selvivio.ex.ExUtils;
import com.selvivio.net.Connect;
import com.selvivio.plugin.PluginConstants;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.utility.AdapterProvider;
import com.selvivio.utility.AppConfig;
import com.selvivio.utility.ShutdownHelper;
import com.selvivio.utility.UserCacheUtils;

public class Sdk {
	private static final String TAG = "BaseLib.Sdk";

	/**
	 * Set once in the constructor; every lifecycle and exit call is forwarded through its adtSdk()
	 * or adtActivity().
	 */
	private IAdapterFactory adapterFactory = null;

	/**
	 * Holds the activity last passed to doInit or onStart; setSwitchToQuickGame reads the user
	 * cache through it.
	 */
	private Activity activity;
	private static Sdk instance = null;
	private Context context = null;
	/**
	 * Null while no receiver is registered; registerGlobalReceiver uses that as its guard, so a
	 * second call registers nothing.
	 */
	private static ConnectivityReceiver globalReceiver = null;
	// 开关时替换游戏
	private Boolean switchToQuickGame = false;

	private Sdk() {
		adapterFactory = AdapterProvider.getInstance();
	}

	/**
	 * The activity is stored first because setSwitchToQuickGame reads the cache through
	 * this.activity. Any exception in the try block skips the remaining steps; for example, if
	 * Connect.init throws, channel init never runs.
	 */
	@SuppressLint("HandlerLeak")
	private void doInit(Activity activity, String productCode,
			String productKey) {
		this.activity = activity;

		// These two calls sit outside the try block, so a failure in a BEFORE_INIT plugin reaches
		// the caller instead of being reported.
		PluginManager.getInstance().init(activity);
		PluginManager.getInstance().callPlugin(PluginNode.BEFORE_INIT, activity);

		try {
			setSwitchToQuickGame();

			// Orientation is sampled only at init; later rotations do not update Platform.
			boolean isScreenLandscape = activity.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			Platform.getInstance().setIsLandScape(isScreenLandscape);

			AppConfig.getInstance().setProductCode(productCode);
			AppConfig.getInstance().setProductKey(productKey);

			AppConfig.getInstance().setSdkSubVersion(
					adapterFactory.adtSdk().getSdkSubVersion());
			AppConfig.getInstance().setChannelSdkVersion(
					adapterFactory.adtSdk().getChannelSdkVersion());

			Log.d(TAG, "BaseLib Version:"
					+ AppConfig.getInstance().getSdkVersion());
			Log.d(TAG, "Channel SDK Version:"
					+ AppConfig.getInstance().getChannelSdkVersion());

			Connect.getInstance().init(activity);

			ExCollector.init();
			// When the cached flag is set, a plugin handles channel init and the adapter's init is
			// never called.
			if (getSwitchToQuickGame()) {
				PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_INIT,
						this.activity, PluginConstants.switchChannelMethod);
			} else {
				adapterFactory.adtSdk().init(this.activity);
			}
		} catch (Exception e) {
			Log.e(TAG, "=>init Exception = " + e.getMessage());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.INIT);
		}
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static Sdk getInstance() {
		if (instance == null) {
			instance = new Sdk();
		}

		return instance;
	}

	public void registerGlobalReceiver(Context context) {
		if (context != null && globalReceiver == null) {
			this.context = context;
			globalReceiver = new ConnectivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(globalReceiver, intentFilter);
		}
	}

	/**
	 * Both paths clear the field, so a later registerGlobalReceiver can register again even if
	 * unregistering threw.
	 */
	public void unregisterGlobalReceiver() {
		if (context != null && globalReceiver != null) {
			try {
				context.unregisterReceiver(globalReceiver);
				globalReceiver = null;
			} catch (Exception e) {
				globalReceiver = null;
			}
		}
	}

	/**
	 * This is the only lifecycle method besides init that replaces the stored activity.
	 */
	public void onStart(Activity activity) {
		this.activity = activity;

		adapterFactory.adtActivity().onStart(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_START, activity);
	}

	public void onCreate(Activity activity) {
		adapterFactory.adtActivity().onCreate(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_CREATE, activity);
	}

	public void onResume(Activity activity) {
		adapterFactory.adtActivity().onResume(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_RESUME, activity);
	}

	public void onPause(Activity activity) {
		adapterFactory.adtActivity().onPause(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_PAUSE, activity);
	}

	public void onStop(Activity activity) {
		adapterFactory.adtActivity().onStop(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_STOP, activity);
	}

	/**
	 * The receiver is released and the user cache flushed before the adapter and plugins see the
	 * destroy.
	 */
	public void onDestroy(Activity activity) {
		unregisterGlobalReceiver();
		UserCacheUtils.getInstance(activity).flushCache(false);
		adapterFactory.adtActivity().onDestroy(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_DESTROY, activity);
	}

	public void onNewIntent(Intent intent) {
		adapterFactory.adtActivity().onNewIntent(intent);
		// The plugin hook gets an empty string, not an activity, since only the intent is
		// available here.
		PluginManager.getInstance().callPlugin(PluginNode.ON_NEW_INTENT, "");
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		adapterFactory.adtActivity().onActivityResult(activity, requestCode,
				resultCode, data);
		PluginManager.getInstance().callPlugin(PluginNode.ON_ACTIVITY_RESULT, activity);
	}

	public void onRestart(Activity activity) {
		adapterFactory.adtActivity().onRestart(activity);
		PluginManager.getInstance().callPlugin(PluginNode.ON_RESTART, activity);
	}

	/**
	 * When switched, this returns false without asking the adapter.
	 */
	public boolean isSDKShowExitDialog() {
		if (getInstance().getSwitchToQuickGame()) {
			return false;
		} else {
			return adapterFactory.adtSdk().isShowExitDialog();
		}
	}

	/**
	 * BEFORE_EXIT plugins and ShutdownHelper run before either exit path; the cached flag then
	 * picks plugin or adapter exit.
	 */
	public void exit(final Activity activity) {
		try {
			PluginManager.getInstance().callPlugin(PluginNode.BEFORE_EXIT, activity);
			ShutdownHelper.getInstance().shutdown();
			if (getInstance().getSwitchToQuickGame()) {
				PluginManager.getInstance().callPlugin(PluginNode.BEFORE_CHANNEL_EXIT, activity,
						PluginConstants.switchChannelMethod);
			} else {
				adapterFactory.adtSdk().exit(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, "exit Exception = " + e.getMessage());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.EXIT);
		}
	}

	/**
	 * Uses whatever product code and key AppConfig already holds.
	 */
	public void init(Activity activity) {
		String productCode = AppConfig.getInstance().getProductCode();
		String productKey = AppConfig.getInstance().getProductKey();

		doInit(activity, productCode, productKey);
	}

	/**
	 * A stored non-empty value wins over the caller's only when channelType is nonzero, and each
	 * field is checked on its own. For example, with channelType 2, stored code "A" and caller
	 * code "B", "A" is used; with channelType 0, "B" is used.
	 */
	public void init(Activity activity, String productCode, String productKey) {
		if (!TextUtils.isEmpty(AppConfig.getInstance().getProductCode())
				&& AppConfig.getInstance().getChannelType() != 0) {
			productCode = AppConfig.getInstance().getProductCode();
		}

		if (!TextUtils.isEmpty(AppConfig.getInstance().getProductKey())
				&& AppConfig.getInstance().getChannelType() != 0) {
			productKey = AppConfig.getInstance().getProductKey();
		}

		doInit(activity, productCode, productKey);
	}

	/**
	 * A flag of "1" sets true and any other string sets false; if the read throws, the previous
	 * value stays.
	 */
	public void setSwitchToQuickGame() {
		try {
			String result = UserCacheUtils.getInstance(this.activity)
					.readFlag();
			if (result.equals("1")) {
				this.switchToQuickGame = true;
			} else {
				this.switchToQuickGame = false;
			}
		} catch (Exception e) {
			ExUtils.printThrowableInfo(e);
		}
	}

	public Boolean getSwitchToQuickGame() {
		return this.switchToQuickGame;
	}

	public Activity getActivity() {
		return this.activity;
	}
}
