/*
 * Contract for code that registers its plugins with a PluginManager.
 */
package com.selvivio.plugin;

public interface IPluginInit {
	public void registerPlugins(PluginManager pluginManager);
}
