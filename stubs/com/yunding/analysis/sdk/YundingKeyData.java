// Stand-in for the KeyData analytics service (not part of this project): it logs what it is
// given.
package com.yunding.analysis.sdk;

import android.app.Activity;
import android.util.Log;

import com.selvivio.utility.AppConfig;

public class YundingKeyData {
	private static final String TAG = "YundingKeyData";

	public static void InitSDK(Activity activity, int appId, String appKey) {
		Log.d(TAG, "InitSDK appId=" + appId);
	}

	public static void setUserInfo(String userId, String roleId, String roleName, int sex, String jobId,
			int roleLevel, int vipLevel, int vipExp, String serverId, String serverName, long diamond, long gold,
			long battlePower) {
		Log.d(TAG, "setUserInfo user=" + userId + " role=" + roleId + " " + roleName + " sex=" + sex + " job="
				+ jobId + " level=" + roleLevel + " vip=" + vipLevel + "/" + vipExp + " server=" + serverId + " "
				+ serverName + " diamond=" + diamond + " gold=" + gold + " power=" + battlePower);
	}

	public static void userLoginEvent(Activity activity) {
		Log.d(TAG, "userLoginEvent");
	}

	public static void useRegEvent(Activity activity) {
		Log.d(TAG, "useRegEvent");
	}

	public static void userLogoutEvent(Activity activity) {
		Log.d(TAG, "userLogoutEvent");
	}

	public static void missionInfo(Activity activity, String missionId, String missionName, int success,
			int level, int cost) {
		Log.d(TAG, "missionInfo " + missionId + " " + missionName + " success=" + success + " level=" + level
				+ " cost=" + cost);
	}

	public static void setLogShow(boolean show) {
		Log.d(TAG, "setLogShow " + show);
	}

	/** The channel name the app ships in its channel config. */
	public static String getChannel() {
		return AppConfig.getInstance().getConfigValue("CpChannelName");
	}
}
