// Stand-in for the channel SDK (sign-in, billing, exit, channel functions), which is not part of
// this project. AdapterProvider creates it by this class name.
package com.selvivio.apiadapter.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.selvivio.FuncType;
import com.selvivio.Platform;
import com.selvivio.apiadapter.IAdapterFactory;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.entity.UserInfo;
import com.selvivio.net.Connect;
import com.selvivio.utility.CryptoUtils;

import java.util.UUID;

/**
 * Init always succeeds. Login signs in an account made from the device and has the SDK's server
 * check it; SWITCH_ACCOUNT signs in a new one the same way. Pay answers unpaid unless a test has
 * called setPaid(true). Exit shows no dialog and reports success.
 */
public class AdapterFactory implements IAdapterFactory, IAdapterFactory.IActivityAdapter, IAdapterFactory.ISdkAdapter,
		IAdapterFactory.IUserAdapter, IAdapterFactory.IPayAdapter, IAdapterFactory.IExtendAdapter {
	private static final String TAG = "Channel";
	private static boolean paid = false;
	private int accountNumber = 0;

	/** For tests only: whether the next payments are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public IActivityAdapter adtActivity() {
		return this;
	}

	public ISdkAdapter adtSdk() {
		return this;
	}

	public IUserAdapter adtUser() {
		return this;
	}

	public IPayAdapter adtPay() {
		return this;
	}

	public IExtendAdapter adtExtend() {
		return this;
	}

	public void onApplicationInit(Application application) {
		Log.d(TAG, "onApplicationInit");
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public String getSdkSubVersion() {
		return "0";
	}

	public String getChannelSdkVersion() {
		return "stand-in";
	}

	public void init(Activity activity) {
		Log.d(TAG, "init success");
		Platform.getInstance().getInitNotifier().onSuccess();
	}

	public boolean isShowExitDialog() {
		return false;
	}

	public void exit(Activity activity) {
		Log.d(TAG, "exit");
		Platform.getInstance().getExitNotifier().onSuccess();
	}

	public void login(Activity activity) {
		Connect.getInstance().checkLogin(activity, deviceAccount(activity), Platform.getInstance().getLoginNotifier());
	}

	public void logout(Activity activity) {
		Platform.getInstance().getLogoutNotifier().onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
		Log.d(TAG, "role " + roleInfo.getGameRoleID() + (isCreate ? " created" : " entered"));
	}

	public String getPayParams() {
		return "";
	}

	public void pay(Activity activity, String cpOrderID, String orderID, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		Log.d(TAG, "pay " + orderID + (paid ? " paid" : " unpaid"));
		if (paid) {
			Platform.getInstance().getPayNotifier().onSuccess(orderID, cpOrderID, orderInfo.getExtrasParams());
		} else {
			Platform.getInstance().getPayNotifier().onFailed(cpOrderID, "unpaid", "");
		}
	}

	public boolean isFunctionSupported(int functionType) {
		return functionType == FuncType.SWITCH_ACCOUNT;
	}

	public String callFunction(Activity activity, int functionType) {
		Log.d(TAG, "function " + functionType);
		if (functionType == FuncType.SWITCH_ACCOUNT) {
			accountNumber++;
			Connect.getInstance().checkLogin(activity, deviceAccount(activity),
					Platform.getInstance().getSwitchAccountNotifier());
		}
		return "";
	}

	/** The device's channel account; each switch gives the next one. */
	private UserInfo deviceAccount(Activity activity) {
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Build.FINGERPRINT;
		}
		String uid = "ch" + CryptoUtils.md5Hex(deviceId).substring(0, 12).toLowerCase() + "_" + accountNumber;
		UserInfo user = new UserInfo();
		user.setUID(uid);
		user.setUserName(Build.MODEL + "_" + accountNumber);
		user.setToken(UUID.randomUUID().toString());
		return user;
	}
}
