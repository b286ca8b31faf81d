/*
 * Feeds game events to the YundingKeyData analytics SDK. The SDK is initialised once from m_appId,
 * parsed as an int, and m_appKey, with mIsInit as the guard; doLogout clears that flag, so a later
 * commit or creation initialises it again. Each commit first pushes a full user snapshot built
 * from the role getters. It then sends a login, registration or logout event, checked in that
 * order.
 */
package com.lib.sdk.key_data;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvotia.lib.GameAnalysisSDK;
import com.pelvotia.lib.SDKCenter;
import com.yunding.analysis.sdk.YundingKeyData;

public class KeyData extends GameAnalysisSDK {

	protected String mChannelName;
	/** 是否初始化数据 */
	private boolean mIsInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		initTrackData();
	}

	/**
	 * 初始化数据
	 */
	private void initTrackData() {
		if (mIsInit == false) {
			// Integer.parseInt throws NumberFormatException if m_appId is not a decimal integer,
			// and mIsInit then stays false.
			YundingKeyData.InitSDK(getGameActivity(),
					Integer.parseInt(m_appId), m_appKey);
			mIsInit = true;
		}
	}

	/** 更新用户数据 */
	private void updateUserInfo() {
		// Sex defaults to 0, and the checks run in order, so if more than one is true the last
		// match wins, with female over male.
		int sex = 0;// 性别
		if (isNoSex()) {
			sex = 0;
		}
		if (isMale()) {
			sex = 1;
		}
		if (isFemale()) {
			sex = 2;
		}
		int role_level = 0;
		// Each numeric field falls back to 0 when its string is empty or fails to parse; for
		// example, a level of "12a" is printed as an error and sent as 0. Power, diamonds and gold
		// are parsed as longs, so values above 2147483647 still parse.
		try {
			if (!TextUtils.isEmpty(getRoleLevel()))
				role_level = Integer.parseInt(getRoleLevel());// 等级
		} catch (Exception e) {
			e.printStackTrace();
		}

		long battle_power = 0;
		try {
			if (!TextUtils.isEmpty(getRoleCurPower()))
				battle_power = Long.parseLong(getRoleCurPower());// 战斗力
		} catch (Exception e) {
			e.printStackTrace();
		}

		int vip_level = 0;
		try {
			if (!TextUtils.isEmpty(getRoleVipLevel()))
				vip_level = Integer.parseInt(getRoleVipLevel());// VIP等级
		} catch (Exception e) {
			e.printStackTrace();
		}

		int vip_exp = 0;
		try {
			if (!TextUtils.isEmpty(getRoleVipExp()))
				vip_exp = Integer.parseInt(getRoleVipExp());// VIP经验
		} catch (Exception e) {
			e.printStackTrace();
		}

		long diamond_count = 0;
		try {
			if (!TextUtils.isEmpty(getRoleDiamond()))
				diamond_count = Long.parseLong(getRoleDiamond());// 钻石
		} catch (Exception e) {
			e.printStackTrace();
		}

		long gold_count = 0;
		try {
			if (!TextUtils.isEmpty(getRoleGold()))
				gold_count = Long.parseLong(getRoleGold());// 金币
		} catch (Exception e) {
			e.printStackTrace();
		}

		String job_id = getRoleJob();
		if (TextUtils.isEmpty(job_id)) {
			job_id = "";
		}
		
		String user_id = SDKCenter.account() == null ? null : SDKCenter.account().getAccountId();
		// With no account SDK or an empty account id, the role id is sent as the user id.
		if ( TextUtils.isEmpty(user_id))
			user_id = getRoleId();

		YundingKeyData.setUserInfo(user_id, // 用户编号
				getRoleId(), // 角色编号
				getRoleName(), // 角色名
				sex, // 性别 1男，2女，0其他
				job_id, // 职业id
				role_level, // 角色等级
				vip_level, // VIP等级
				vip_exp, // VIP经验
				getRoleServerId(), // 服务器编号
				getRoleServerName(), // 服务器名
				diamond_count, // 钻石数量,无传0
				gold_count, // 金币数量,无传0
				battle_power// 战斗力
		);
	}

	@Override
	public void commitPurchaseOk(Bundle orderInfo) {
		YundingKeyData.getChannel();
	}

	@Override
	public void doLogout() {
		YundingKeyData.userLogoutEvent(getGameActivity());
		mIsInit = false;
	}

	@Override
	public void commitInMainThread() {
		// initTrackData runs again here so that a commit made before onCreate, or after doLogout,
		// still finds the SDK initialised.
		initTrackData();
		updateUserInfo();
		// *****************角色登录
		if (isLoginAnalysis()) {
			YundingKeyData.userLoginEvent(getGameActivity());
		}
		// **********************注册成功
		else if (isRegisterAnalysis()) {
			YundingKeyData.useRegEvent(getGameActivity());
		}
		// ******************角色登出
		else if (isLogoutAnalysis()) {
			YundingKeyData.userLogoutEvent(getGameActivity());
		}
		// ******************角色等级变化
		else if (isLevelUpAnalysis()) {
		}

	}

	@Override
	public void onDestroy(Activity activity) {
		doLogout();
	}

	@Override
	public void onRestart(Activity activity) {
		YundingKeyData.userLoginEvent(activity);
	}

	@Override
	public void traceMissionId(String missionId) {
		updateUserInfo();
		// The mission name, success flag, level and cost are fixed, and only missionId changes
		// from call to call.
		YundingKeyData.missionInfo(getGameActivity(),
				missionId, // 任务ID
				"Main1", // 任务名称
				1, // 任务成功(1:成功，0:失败)
				1, // 等级
				-1// 消耗预花,-1表示没有消耗
		);
	}

	public void setChannelName(String channelName) {
		mChannelName = channelName;
	}

	public void setDebugMode(boolean debug) {
		YundingKeyData.setLogShow(debug);
	}

}
