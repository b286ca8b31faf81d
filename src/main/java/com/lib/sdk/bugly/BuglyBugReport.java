/*
 * Routes the crash-reporting hooks of BugReportSDK to the Bugly library: prepare starts Bugly with
 * the app id and the account channel, and the other overrides pass exceptions, user data, the user
 * id and scene tags on to CrashReport or GameAgent.
 */
package com.lib.sdk.bugly;

import android.app.Activity;

import com.pelvotia.lib.AccountSDK;
import com.pelvotia.lib.BugReportSDK;
import com.pelvotia.lib.SDKCenter;
import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * @brief Bugly崩溃上报封装类
 * 负责初始化Bugly并上报异常及用户数据
 */
public class BuglyBugReport extends BugReportSDK {

	
	@Override
	public void prepare(){
		// With no account SDK registered, the strategy is left without a channel.
		final AccountSDK account = SDKCenter.account();
		Activity activity = getGameActivity();
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activity);
		if ( account != null )
			strategy.setAppChannel(account.getChannelId());// 设置渠道
		// The third argument turns off Bugly's debug logging, and mAppId is inherited from
		// BugReportSDK.
		CrashReport.initCrashReport(activity,mAppId, false, strategy);// 参数初始化
	}

	/* 上传Exception */
	@Override
	public void reportException(Throwable e){
		CrashReport.postCatchedException(e);
	}
	
	@Override
	public void reportExceptionWithCategory(int category, String name, String reason, String stack, String sysInfo,boolean quit) {
		GameAgent.postException(category, name, reason, stack, quit);
	}
	
	@Override
	public void setUserValue(String key, String value) {
		
			CrashReport.putUserData(getGameActivity(), key, value); // 可为CrashReport指定自定义key-value数据
		
	}

	@Override
	public void setUserIdentifier(String identifier) {
		CrashReport.setUserId(identifier); // 设置用户id
	}

	@Override
	public void setTag(int tag) {
		CrashReport.setUserSceneTag(getGameActivity(), tag); // 设置自定义的“场景”标号
	}
}
