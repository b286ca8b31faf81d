/*
 * Keeps one set of the game's notifiers for the channel adapters to report through. Each setter
 * for login, logout, account switch, pay and exit stores a wrapper around the given notifier, so
 * the getters return the wrapper and never the notifier the game passed in. The init and charge
 * notifiers are kept as given. Getters return null until the matching setter has run, and
 * isShowExitDialog asks Sdk rather than any stored field.
 */
package com.selvivio;

import com.selvivio.notifier.ChargeNotifier;
import com.selvivio.notifier.ExitNotifier;
import com.selvivio.notifier.ExitNotifierWrapper;
import com.selvivio.notifier.InitNotifier;
import com.selvivio.notifier.LoginNotifier;
import com.selvivio.notifier.LoginNotifierWrapper;
import com.selvivio.notifier.LogoutNotifier;
import com.selvivio.notifier.LogoutNotifierWrapper;
import com.selvivio.notifier.PayNotifier;
import com.selvivio.notifier.PayNotifierWrapper;
import com.selvivio.notifier.SwitchAccountNotifier;
import com.selvivio.notifier.SwitchAccountNotifierWrapper;

/**
 * Holds the game's notifiers. Login, logout, switch, pay and exit notifiers are wrapped, so every
 * result from the channel passes through the SDK's own step (user, cache, plugins) first.
 */
public class Platform {
	/**
	 * Created on the first getInstance call; every caller then shares the same notifiers.
	 */
	private static Platform instance = null;
	private InitNotifier initNotifier = null;
	private LoginNotifier loginNotifier = null;
	private LogoutNotifier logoutNotifier = null;
	private SwitchAccountNotifier switchAccountNotifier = null;
	private PayNotifier payNotifier = null;
	private ExitNotifier exitNotifier = null;
	private ChargeNotifier chargeNotifier = null;
	/**
	 * Landscape flag set by the game; false until setIsLandScape runs.
	 */
	private boolean isLandScape = false;

	public static Platform getInstance() {
		if (instance == null) {
			instance = new Platform();
		}
		return instance;
	}

	public InitNotifier getInitNotifier() {
		// Returns the init notifier as it was set, without a wrapper.
		return initNotifier;
	}

	public void setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
	}

	public LoginNotifier getLoginNotifier() {
		return loginNotifier;
	}

	public void setLoginNotifier(LoginNotifier notifier) {
		// Calling a setter again builds a new wrapper, which replaces the earlier one entirely.
		loginNotifier = new LoginNotifierWrapper(notifier);
	}

	public LogoutNotifier getLogoutNotifier() {
		return logoutNotifier;
	}

	public void setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = new LogoutNotifierWrapper(notifier);
	}

	public SwitchAccountNotifier getSwitchAccountNotifier() {
		return switchAccountNotifier;
	}

	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		switchAccountNotifier = new SwitchAccountNotifierWrapper(notifier);
	}

	public PayNotifier getPayNotifier() {
		return payNotifier;
	}

	public void setPayNotifier(PayNotifier notifier) {
		payNotifier = new PayNotifierWrapper(notifier);
	}

	public ExitNotifier getExitNotifier() {
		return exitNotifier;
	}

	public void setExitNotifier(ExitNotifier notifier) {
		exitNotifier = new ExitNotifierWrapper(notifier);
	}

	public void setChargeNotifier(ChargeNotifier notifier) {
		chargeNotifier = notifier;
	}

	public void setIsLandScape(boolean isLandScape) {
		this.isLandScape = isLandScape;
	}

	public boolean isShowExitDialog() {
		return Sdk.getInstance().isSDKShowExitDialog();
	}
}
