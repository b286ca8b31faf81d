/*
 * Holds the raw config text that AppConfig.init last loaded, and is "" until then.
 */
package com.selvivio.utility;

/**
 * The channel config as AppConfig loaded it, one item a line.
 */
public final class ChannelConfig {
	public static String xmlContent = "";
}
