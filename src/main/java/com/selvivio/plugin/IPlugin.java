/*
 * Callback contract each plugin implements, taking a variable argument list.
 */
package com.selvivio.plugin;

public interface IPlugin {
	void callPlugin(Object... objects);
}
