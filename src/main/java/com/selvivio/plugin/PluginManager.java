/*
 * Keeps, for each PluginNode, the plugins registered there, in registration order, and calls them
 * all when that node is reached. init runs once until release: it loads every IPluginInit provider
 * through ServiceLoader and lets each one call registerPlugin. release drops all registrations and
 * lets init run again.
 */
package com.selvivio.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Runs the plugins registered at each node. init finds the IPluginInit classes the app ships,
 * listed in META-INF/services/com.selvivio.plugin.IPluginInit, and lets each register its plugins.
 */
public final class PluginManager {
	private static final String TAG = "BaseLib.PM";
	private static PluginManager instance = null;
	private final HashMap<PluginNode, List<IPlugin>> plugins = new HashMap<PluginNode, List<IPlugin>>();
	private boolean inited = false;

	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	public void init(Activity activity) {
		if (inited) {
			return;
		}
		inited = true;
		// Providers are looked up through the interface's own class loader; each is instantiated
		// and asked to register in the order ServiceLoader yields them.
		for (IPluginInit pluginInit : ServiceLoader.load(IPluginInit.class, IPluginInit.class.getClassLoader())) {
			Log.d(TAG, "=>init " + pluginInit.getClass().getName());
			pluginInit.registerPlugins(this);
		}
	}

	public void registerPlugin(PluginNode node, IPlugin plugin) {
		List<IPlugin> list = plugins.get(node);
		if (list == null) {
			list = new ArrayList<IPlugin>();
			plugins.put(node, list);
		}
		list.add(plugin);
	}

	/** Calls every plugin registered at the node with the given arguments. */
	public void callPlugin(PluginNode node, Object... objects) {
		List<IPlugin> list = plugins.get(node);
		// A node with no plugins is not an error; the call just does nothing.
		if (list == null) {
			return;
		}
		// Iterates a copy, so a plugin that registers another at this node during the call doesn't
		// break the loop; the newcomer runs on the next call.
		for (IPlugin plugin : new ArrayList<IPlugin>(list)) {
			plugin.callPlugin(objects);
		}
	}

	public void release() {
		plugins.clear();
		inited = false;
	}
}
