/*
 * Singleton front for channel-specific extra functions and app configuration. Function calls go to
 * the adapter factory's extend adapter, while channel type and extra config values are read from
 * AppConfig.
 */
package com.selvivio;

import android.app.Activity;

import com.selvivio.apiadapter.IAdapterFactory;
import com.selvivio.utility.AdapterProvider;
import com.selvivio.utility.AppConfig;

public class Extend {
	private static Extend instance = null;
	private IAdapterFactory adapterFactory = null;
	private Extend() {
		adapterFactory = AdapterProvider.getInstance();
	}
	public static Extend getInstance() {
		if (instance == null) {
			instance = new Extend();
		}
		return instance;
	}

	/**
	 * functionFlag takes a FuncType value. GameSplashActivity checks isFunctionSupported before
	 * calling this.
	 */
	public String callFunction(Activity mainContext, int functionFlag) {
		// The extend adapter is fetched from the factory on every call rather than held in a
		// field.
		return adapterFactory.adtExtend().callFunction(mainContext, functionFlag);
	}

	public boolean isFunctionSupported(int functionFlag) {
		return adapterFactory.adtExtend().isFunctionSupported(functionFlag);
	}

	/**
	 * 获取渠道类型
	 * 
	 */

	public int getChannelType() {
		return AppConfig.getInstance().getChannelType();
	}

	/**
	 * 根据key获取相应的值。
	 * 
	 */
	public String getExtrasConfig(String key) {
		return AppConfig.getInstance().getConfigValue(key);
	}
}
