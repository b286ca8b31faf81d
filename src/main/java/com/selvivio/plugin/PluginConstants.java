/*
 * Holds two fixed string constants that other code references by name.
 */
package com.selvivio.plugin;

public final class PluginConstants {
    public static final String switchChannelMethod = "switchToQkGameChannel";

    public static final String switchPayMethod = "switchToQkGamePay";

}
