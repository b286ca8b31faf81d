/*
 * Loads the channel's IAdapterFactory by reflection from a fixed class name at first use and
 * caches it, so the class only has to exist at run time.
 */
package com.selvivio.utility;

import com.selvivio.apiadapter.IAdapterFactory;

/**
 * Creates the channel's IAdapterFactory once, by the class name the channel package ships.
 */
public final class AdapterProvider {
	private static final String FACTORY_CLASS = "com.selvivio.apiadapter.channel.AdapterFactory";
	private static IAdapterFactory factory = null;

	public static IAdapterFactory getInstance() {
		if (factory == null) {
			try {
				factory = (IAdapterFactory) Class.forName(FACTORY_CLASS).newInstance();
			} catch (Exception e) {
				// A missing class, a failing constructor or a wrong type all become
				// IllegalStateException; factory stays null, so the next call tries again.
				throw new IllegalStateException("channel adapter missing: " + FACTORY_CLASS, e);
			}
		}
		return factory;
	}
}
