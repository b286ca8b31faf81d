/*
 * Tracks the signed-in user and routes login, logout and role reports to the channel adapter,
 * calling the plugin manager at fixed points around them. The adapter factory comes from
 * AdapterProvider once, when the singleton is first built. A role report goes, in this order, to
 * the channel, the local user cache, the server through Connect, and the SET_GAME_ROLE plugins.
 */
package com.selvivio;

import android.app.Activity;
import android.util.Log;

import com.selvivio.apiadapter.IAdapterFactory;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.UserInfo;
import com.selvivio.net.Connect;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.utility.AdapterProvider;
import com.selvivio.utility.RoleInfoChecker;
import com.selvivio.utility.UserCacheUtils;

/**
 * The signed-in user. Login and logout go through the channel, which reports to Platform's
 * notifiers; their wrappers set or clear the user here.
 */
public class User {
	private static final String TAG = "BaseLib.User";
	private static User instance = null;
	private IAdapterFactory adapterFactory = null;
	private UserInfo userInfo = null;

	private User() {
		adapterFactory = AdapterProvider.getInstance();
	}

	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void login(Activity activity) {
		// BEFORE_LOGIN plugins run first, then the channel login starts; its result arrives later
		// through the login notifier.
		PluginManager.getInstance().callPlugin(PluginNode.BEFORE_LOGIN, activity);
		adapterFactory.adtUser().login(activity);
	}

	public void logout(Activity activity) {
		PluginManager.getInstance().callPlugin(PluginNode.BEFORE_LOGOUT, activity);
		// Same order for logout: BEFORE_LOGOUT plugins, then the channel; the outcome comes back
		// through the logout notifier.
		adapterFactory.adtUser().logout(activity);
	}

	/**
	 * The role is checked, told to the channel, cached with the user, sent to the server, and
	 * handed to the SET_GAME_ROLE plugins with the user and isCreate. Nothing is sent before login.
	 */
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
		RoleInfoChecker.checkRoleInfo(roleInfo);
		// The channel hears of the role even when no user is signed in; only the steps below need
		// a user.
		adapterFactory.adtUser().setGameRoleInfo(activity, roleInfo, isCreate);
		// The field is read once, so every later step uses the same user even if the login state
		// changes in the meantime.
		UserInfo user = userInfo;
		if (user == null) {
			Log.e(TAG, "=>setGameRoleInfo but no user logged in");
			return;
		}
		UserCacheUtils cache = UserCacheUtils.getInstance(activity);
		// Stores the user's id and name with the role id and name; flushCache(true) then runs
		// before the server call.
		cache.setCacheInfo(user.getUID(), user.getUserName(), roleInfo.getGameRoleID(), roleInfo.getGameRoleName(), "");
		cache.flushCache(true);
		Connect.getInstance().updateGameRoleInfo(activity, user, roleInfo);
		PluginManager.getInstance().callPlugin(PluginNode.SET_GAME_ROLE, activity, user, roleInfo, isCreate);
	}
}
