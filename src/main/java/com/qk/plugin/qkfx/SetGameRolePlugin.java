/*
 * Runs the role query on Connect's executor so that the network call stays off the caller's
 * thread, then moves to the UI thread only to build and show the dialog.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.util.Log;

import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.UserInfo;
import com.selvivio.net.ApiResult;
import com.selvivio.net.Connect;
import com.selvivio.plugin.IPlugin;

import org.json.JSONObject;

/**
 * Runs at SET_GAME_ROLE with (activity, user, role, isCreate): asks the server about the role and,
 * where the server says it may not play, shows the AlertDialog with the server's message; its
 * close button ends the game.
 */
public class SetGameRolePlugin implements IPlugin {

	@Override
	public void callPlugin(Object... objects) {
		// Only the first three arguments are read; the casts throw ClassCastException if the
		// plugin node passes other types.
		final Activity activity = (Activity) objects[0];
		final UserInfo user = (UserInfo) objects[1];
		final GameRoleInfo role = (GameRoleInfo) objects[2];
		Connect.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ApiResult<JSONObject> result = Connect.getInstance().getApiClient().getRoleData(activity,
							user.getUID(), role.getGameRoleID());
					JSONObject data = result.getData();
					// optBoolean reads a missing or non-boolean forbidden value as false, so only
					// an ok result whose data says true shows the dialog.
					if (result.isOk() && data != null && data.optBoolean("forbidden")) {
						showDialog(activity, data.optString("message"));
					}
				} catch (Exception e) {
					// Any failure, including a null result, is logged, and the game continues.
					Log.e(Manager.TAG, "getRoleData failed", e);
				}
			}
		});
	}

	private void showDialog(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialogLayout layout = new AlertDialogLayout(activity);
				layout.setMessage(message);
				new AlertDialog(layout).show();
			}
		});
	}
}
