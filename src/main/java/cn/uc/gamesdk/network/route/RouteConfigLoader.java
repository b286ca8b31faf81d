/*
 * Loads the Route list for RouteProvider from a JSON file. It first looks for a copy under the
 * app's data directory and falls back to the copy bundled in assets. openRouteStream chooses the
 * source, and loadRoutes reads it, takes the array under the "route" key and maps each element to
 * a Route. The single instance is created eagerly when the class loads.
 */
package cn.uc.gamesdk.network.route;

import cn.uc.gamesdk.SdkContext;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.util.JsonUtils;
import cn.uc.gamesdk.log.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteConfigLoader extends RouteProvider {
	private final static String ROUTE_KEY = "route";
	private final static String ROUTE_FILE_NAME = "route.json";
	private static RouteConfigLoader instance = new RouteConfigLoader();
	private static final String TAG = RouteConfigLoader.class.getSimpleName();

	private RouteConfigLoader() {
	}

	public static RouteConfigLoader getInstance() {
		return instance;
	}

	private InputStream openRouteStream() {
		InputStream is = null;
		// 查找系统外部路由配置文件
		String sysFilesDirPath = SdkContext.getContext().getFilesDir().getParent();
		String sysRouteConfigPath = "ucgamesdk" + File.separator + "config" + File.separator
				+ ROUTE_FILE_NAME;
		File sysRouteFile = new File(sysFilesDirPath +File.separator + sysRouteConfigPath);
		if (sysRouteFile.exists()) {
			try {
				is = new FileInputStream(sysRouteFile);
			} catch (FileNotFoundException e) {
				SdkLog.error(TAG, "selectConfig", "", e);
			}
		}
		// 查找assets中的路由配置文件
		if (is == null) {
			// Reached when the data-directory file is absent or failed to open; the assets lookup
			// uses the same relative path.
			String assetsRouteConfigPath = "ucgamesdk" + File.separator + "config" + File.separator
					+ ROUTE_FILE_NAME;
			try {
				is = SdkContext.getAssets().open(assetsRouteConfigPath);
			} catch (IOException e) {
				SdkLog.error(TAG, "selectConfig", "", e);
			}
		}
		// Null when neither source opens; a non-null stream is owned by the caller, and loadRoutes
		// closes it in its finally block.
		return is;
	}

	@Override
	List<Route> loadRoutes() {
		InputStream is = openRouteStream();
		if (is != null) {
			try {
				final String content = IoUtils.readString(is);
				JSONObject jsonObject = new JSONObject(content);
				JSONArray jsonArray = jsonObject.getJSONArray(ROUTE_KEY);
				return JsonUtils.parseList(jsonArray, Route.class);
			} catch (Exception e) {
				SdkLog.error(TAG, "buildParams", "", e);
			} finally {
				IoUtils.close(is);
			}
		}
		// Null, not an empty list, covers both no file and any read or JSON error, including a
		// missing "route" array.
		return null;
	}

}
