/*
 * Wraps every server call in a task on one single-threaded executor, so requests never overlap and
 * run in the order they were submitted. ExCollector shares that same thread through execute. For
 * login and pay, each outcome (success, refusal or exception) is posted to the main looper before
 * the notifier runs, so notifiers may touch the UI. init and updateGameRoleInfo only log their
 * outcome.
 */
package com.selvivio.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvivio.config.GlobalConfig;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.entity.UserInfo;
import com.selvivio.ex.ExUtils;
import com.selvivio.notifier.LoginNotifier;
import com.selvivio.notifier.PayNotifier;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's calls to its server. They run one at a time on Connect's own thread, in the order
 * asked; notifiers are called back on the UI thread. A refusal reaches them as
 * onFailed(message, "call=code").
 */
public class Connect {
	private static final String TAG = "BaseLib.Connect";
	private static Connect instance = null;
	private final ApiClient apiClient = new ApiClient();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread for everything: a slow call delays every later one, including crash reports
	 * queued by ExCollector.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static Connect getInstance() {
		if (instance == null) {
			instance = new Connect();
		}
		return instance;
	}

	public ApiClient getApiClient() {
		return apiClient;
	}

	/** Runs a task that uses getApiClient() on Connect's thread. */
	public void execute(Runnable task) {
		worker.execute(task);
	}

	public void init(final Activity activity) {
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					ApiResult<JSONObject> result = apiClient.init(activity);
					Log.d(TAG, "=>server init " + (result.isOk() ? "answered " + result.getData()
							: "refused " + result.getErrorMessage()));
				} catch (Exception e) {
					ExUtils.printThrowableInfo(e);
				}
			}
		});
	}

	/** Has the server check the channel's user; success gives the user as the server knows it. */
	public void checkLogin(final Activity activity, final UserInfo channelUser, final LoginNotifier notifier) {
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ApiResult<JSONObject> result = apiClient.checkLogin(activity, channelUser.getUID(),
							channelUser.getUserName(), channelUser.getToken());
					if (!result.isOk()) {
						post(new Runnable() {
							public void run() {
								notifier.onFailed(result.getErrorMessage(), "checkLogin=" + result.getErrorCode());
							}
						});
						return;
					}
					// A success is taken to carry an object; if data is missing, the next line
					// throws, and the catch below reports onFailed with a null code.
					JSONObject data = result.getData();
					final UserInfo user = new UserInfo();
					user.setUID(data.optString("uid"));
					user.setUserName(data.optString("user_name"));
					user.setToken(data.optString("token"));
					user.setIsQGPay(data.optBoolean("is_qg_pay"));
					// Set to null rather than "" when the key is missing, so null means the server
					// sent no channel_type.
					GlobalConfig.expectedChannelType = data.has("channel_type") ? data.optString("channel_type") : null;
					// optString gives "" when tips is absent.
					GlobalConfig.tips = data.optString("tips");
					post(new Runnable() {
						public void run() {
							notifier.onSuccess(user);
						}
					});
				} catch (final Exception e) {
					ExUtils.printThrowableInfo(e);
					post(new Runnable() {
						public void run() {
							// Exceptions pass a null code, unlike refusals; String.valueOf turns a
							// null message into "null".
							notifier.onFailed(String.valueOf(e.getMessage()), null);
						}
					});
				}
			}
		});
	}

	/** Places the order with the server; success is onSuccess(cpOrderID, amount, orderID). */
	public void pay(final Activity activity, final String uid, final String userName, final String token,
			final OrderInfo orderInfo, final GameRoleInfo roleInfo, final String payParams, final PayNotifier notifier) {
		execute(new Runnable() {
			@Override
			public void run() {
				// Read outside the try, so the exception path can also name the order.
				final String cpOrderID = orderInfo.getCpOrderID();
				try {
					final ApiResult<JSONObject> result = apiClient.orderPay(activity, uid, userName, token, orderInfo,
							roleInfo, payParams);
					// Unlike checkLogin, the isOk check runs inside the posted task, on the UI
					// thread.
					post(new Runnable() {
						public void run() {
							if (result.isOk()) {
								JSONObject data = result.getData();
								notifier.onSuccess(cpOrderID, data.optString("amount"), data.optString("order_id"));
							} else {
								notifier.onFailed(cpOrderID, result.getErrorMessage(), "orderPay=" + result.getErrorCode());
							}
						}
					});
				} catch (final Exception e) {
					ExUtils.printThrowableInfo(e);
					post(new Runnable() {
						public void run() {
							// Here an exception reports an empty code, where checkLogin passes
							// null.
							notifier.onFailed(cpOrderID, String.valueOf(e.getMessage()), "");
						}
					});
				}
			}
		});
	}

	public void updateGameRoleInfo(final Activity activity, final UserInfo user, final GameRoleInfo roleInfo) {
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					ApiResult<JSONObject> result = apiClient.updateGameRoleInfo(activity, user.getUID(),
							user.getUserName(), user.getToken(), roleInfo);
					Log.d(TAG, "=>role sent, " + (result.isOk() ? "accepted" : "refused " + result.getErrorMessage()));
				} catch (Exception e) {
					ExUtils.printThrowableInfo(e);
				}
			}
		});
	}

	/**
	 * The handler sits on the main looper, so posted callbacks run on the UI thread in the order
	 * they were posted.
	 */
	private void post(Runnable runnable) {
		uiHandler.post(runnable);
	}
}
