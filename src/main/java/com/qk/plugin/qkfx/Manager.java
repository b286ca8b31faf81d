/*
 * Plugin entry point; when the plugin manager calls registerPlugins, it logs the call and
 * registers a new SetGameRolePlugin under the SET_GAME_ROLE node.
 */
package com.qk.plugin.qkfx;

import android.util.Log;

import com.selvivio.plugin.IPluginInit;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;

public class Manager implements IPluginInit {
	public final static String TAG = "plugin.qkfx";
	@Override
	public void registerPlugins(PluginManager pm) {
		Log.d(TAG, "registerPlugins");
		pm.registerPlugin(PluginNode.SET_GAME_ROLE, new SetGameRolePlugin());
	}

}
