/*
 * Static settings shared across the SDK; the two server values change at runtime, so readers see
 * whatever the last login answer wrote.
 */
package com.selvivio.config;

/**
 * Values shared across the SDK. expectedChannelType and tips come from the server's login answer;
 * configFileName names the channel config, both the shipped asset and the rewritten copy.
 */
public final class GlobalConfig {
	public static String expectedChannelType = null;
	public static String tips = "";
	public static final String configFileName = "channel_config.xml";
}
