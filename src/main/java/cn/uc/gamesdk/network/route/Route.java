/*
 * One named route URL; its package-private fields are filled by reflection through their Key names
 * and read by the getters.
 */
package cn.uc.gamesdk.network.route;

import cn.uc.gamesdk.network.params.Params;

/**
 * One entry of route.json's "route" array: a name and the URL it goes to.
 */
public class Route extends Params {
	@Key("name")
	String name;
	@Key("url")
	String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
