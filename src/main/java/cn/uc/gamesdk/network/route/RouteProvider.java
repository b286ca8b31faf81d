/*
 * Leaves the loading to subclasses; getRoutes runs loadRoutes again on every call and keeps no
 * cache.
 */
package cn.uc.gamesdk.network.route;

import java.util.List;

/**
 * Gives the network routes; a subclass says where they are loaded from.
 */
public abstract class RouteProvider {
	abstract List<Route> loadRoutes();

	/** The routes, or null when none could be loaded. */
	public List<Route> getRoutes() {
		return loadRoutes();
	}
}
