/*
 * Schedules local notifications for a game by binding to PushService and handing it one pending
 * item per gameChid, while mirroring the activity's foreground or background state into that
 * service. onCreate binds the service asynchronously, and until mServiceConn.onServiceConnected
 * sets mPushService, notification() silently drops requests. localPush cancels any notification
 * already posted for the same gameChid, then for type 1 turns the seconds string into an absolute
 * time and queues it. mPushMap links each gameChid to the id used with NotificationManager, and
 * the lifecycle callbacks flip mOnBackground so the service shows due items only while the game is
 * in the background.
 */
package com.lib.scx.local_push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pelvotia.lib.PushSDK;

import java.util.HashMap;

public class LocalPush extends PushSDK {

	private PushService mPushService;
	private PushService.PushBinder mPushBinder;
	/**
	 * Static counter shared by every instance and used as the next notification id; it starts at
	 * 10000 and localPush advances it after each request.
	 */
	public static int PushId = 10000;

	/**
	 * Drawable resource name looked up on every notification() call, so setDrawableIconName must
	 * run before pushes are queued to take effect.
	 */
	public String drawableIconName = "ic_launcher";

	protected boolean mOnBackground = false;

	/**
	 * Maps gameChid to the id last queued for it, so a later localPush or cancelPush can cancel
	 * the posted notification by that id.
	 */
	HashMap<String, Integer> mPushMap = new HashMap<String, Integer>();

	/**
	 * 定时推送
	 * 
	 * @param gameChid
	 * @param msg
	 * @param time
	 */
	private void pushOnTime(String gameChid, String msg, String time) {
		this.notification(gameChid, PushId, msg, 0);
		mPushMap.put(gameChid, PushId);
		PushId++;
	}

	/**
	 * 定时器推送
	 * 
	 * @param gameChid
	 * @param msg
	 * @param time
	 */
	private void pushTimer(String gameChid, String msg, String time) {
		try {
			// 将秒数转换为推送时间点
			long nowTime = System.currentTimeMillis();
			// time is a count of seconds, so "60" adds 60000 ms to now; a non-numeric string
			// throws NumberFormatException, which is caught below, and nothing is queued.
			nowTime += Long.parseLong(time) * 1000;
			this.notification(gameChid, PushId, msg, nowTime);
			mPushMap.put(gameChid, PushId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void cancelPush(String gameChid) {

		// Clears both the already posted notification, if an id was recorded, and the still
		// pending item in the service, so a push due later will not fire.
		Integer pushID = mPushMap.get(gameChid);
		if (pushID != null) {

			NotificationManager notificationManager = (NotificationManager) this
					.getGameActivity().getSystemService(
							Context.NOTIFICATION_SERVICE);

			// 取消单个通知
			notificationManager.cancel(pushID);
			mPushMap.remove(gameChid);
		}

		if (mPushService != null)
			mPushService.cancelNotification(gameChid);
	}

	@Override
	public void localPush(String gameChid, String msg, String time, int type,
			int param) {
		Log.e("----------", "-------------:" + time);
		Integer pushID = mPushMap.get(gameChid);
		// A repeated request for the same gameChid first removes the notification posted earlier;
		// the service's notification() replaces the pending item on its own.
		if (pushID != null) {
			NotificationManager notificationManager = (NotificationManager) this.getGameActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(pushID);
			mPushMap.remove(gameChid);
		}
		// Only type 1 is scheduled; other types and param are ignored, yet the counter below still
		// advances.
		if (1 == type) { // 定时器推送
			pushTimer(gameChid, msg, time);
		}
		// Advancing after scheduling gives the next request a different id from the one just
		// stored in mPushMap.
		PushId++;
	}

	/**
	 * Works only once the service is bound; before that the request is dropped without notice. The
	 * title is the app label, and the icon is drawableIconName when it resolves, otherwise the
	 * fallback resource.
	 */
	public void notification(String gameChid, int pushIntId, String msg,
			long pushTime) {
		if (mPushService != null) {
			Activity activity = this.getGameActivity();
			ApplicationInfo applicationInfo = activity.getApplicationInfo();
			String productName = "";
			try {
				productName = (String) activity.getPackageManager()
						.getApplicationLabel(applicationInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getIdentifier returns 0 when no drawable has that name, which selects the fallback
			// icon below.
			int icon = activity.getResources().getIdentifier(drawableIconName, "drawable", activity.getPackageName());
			mPushService.notification(gameChid, pushIntId,
					icon != 0 ? icon : R.mipmap.ic_launcher, productName, msg, pushTime);
		}
	}

	/**
	 * Runs some time after bindService returns; it pushes the current mOnBackground so a lifecycle
	 * change made before the connection is not lost.
	 */
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPushBinder = (PushService.PushBinder) service;
			mPushService = mPushBinder.getService();
			if (mPushService != null) {
				mPushService.setOnBackground(mOnBackground);
			}
		}

		public void onServiceDisconnected(ComponentName name) {

		}
	};

	@Override
	public void onCreate(Bundle bundle, Activity activity) {
		mOnBackground = false;
		try {
			activity.bindService(new Intent(activity, PushService.class),
					mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy(Activity activity) {
		// Reports background to the service before unbinding; unbindService throws if the bind
		// never happened, and the catch absorbs that.
		mOnBackground = true;
		if (mPushService != null) {
			mPushService.setOnBackground(mOnBackground);
		}
		try {
			activity.unbindService(mServiceConn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(Activity activity) {
		// Pause, stop and destroy report background, while start, restart and resume report
		// foreground.
		mOnBackground = true;
		if (mPushService != null) {
			mPushService.setOnBackground(mOnBackground);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		mOnBackground = false;
		if (mPushService != null) {
			mPushService.setOnBackground(mOnBackground);
		}
	}

	@Override
	public void onResume(Activity activity) {
		mOnBackground = false;
		if (mPushService != null) {
			mPushService.setOnBackground(mOnBackground);
		}
	}

	@Override
	public void onStart(Activity activity) {
		mOnBackground = false;
		if (mPushService != null) {
			mPushService.setOnBackground(mOnBackground);
		}
	}

	@Override
	public void onStop(Activity activity) {
		mOnBackground = true;
		if (mPushService != null) {
			mPushService.setOnBackground(mOnBackground);
		}
	}

	public void setDrawableIconName(String resName) {
		drawableIconName = resName;
	}
}
