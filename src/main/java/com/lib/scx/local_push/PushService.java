/*
 * Bound service that holds pending notifications keyed by gameChid and posts them from a
 * background thread. notification() stores or replaces one NotificationItem per key; PushThread
 * wakes every HeartBeat ms and calls checkPushItem, which removes each item whose pushTime has
 * passed and shows it through sendNotification only when mOnBackground is true. Every method that
 * touches mNotificationMap locks on this, because callers arriving through the binder and
 * PushThread run on different threads. onCreate starts the thread and onDestroy interrupts it.
 */
package com.lib.scx.local_push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.pelvotia.lib.LibMain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushService extends Service {
	/**
	 * One queued push: pushTime is an absolute time in epoch milliseconds, so a value of 0 is due
	 * at the next check, and pushId is the NotificationManager id.
	 */
	protected class NotificationItem {
		String title;
		String content;
		int icon;
		long pushTime;
		int pushId;
	}

	protected class PushThread extends Thread {

		@Override
		public void run() {

			while (true) {
				try {
					// Sleeping first means an item is checked roughly up to 10 seconds after it
					// falls due; an interrupt from onDestroy ends the loop, while any other
					// exception is swallowed so the thread keeps running.
					Thread.sleep(HeartBeat);
					checkPushItem();
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {

				}
			}
		}
	}

	private static final long HeartBeat = 10000;// 10 seconds

	private PushThread mThread = null;

	private PushBinder mPushBinder = new PushBinder();

	protected boolean mOnBackground = false;

	protected HashMap<String, NotificationItem> mNotificationMap = new HashMap<String, NotificationItem>();

	public void cancelNotification(String gameChid) {
		synchronized (this) {
			mNotificationMap.remove(gameChid);
		}
	}

	protected void checkPushItem() {
		synchronized (this) {
			long nowTime = System.currentTimeMillis();
			Iterator<Map.Entry<String, NotificationItem>> it = mNotificationMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, NotificationItem> entry = it.next();
				NotificationItem notifyItem = entry.getValue();
				// A due item is removed whether or not it was shown, so one that falls due while
				// the game is in the foreground is dropped, not kept for later.
				if (nowTime >= notifyItem.pushTime) {
					// If sendNotification throws, the loop exits before it.remove(), so that item
					// stays queued and is retried on the next heartbeat.
					if (mOnBackground)
						sendNotification(notifyItem.pushId, notifyItem.icon,
								notifyItem.title, notifyItem.content,
								notifyItem.pushTime);
					it.remove();
				}
			}
		}
	}

	public void notification(String gameChid, int pushIntId, int icon,
			String title, String content, long pushTime) {
		synchronized (this) {
			NotificationItem notificationItem = new NotificationItem();
			notificationItem.pushId = pushIntId;
			notificationItem.icon = icon;
			notificationItem.title = title;
			notificationItem.content = content;
			notificationItem.pushTime = pushTime;
			// Only one item per gameChid is kept; a new request replaces the pending one and its
			// time.
			mNotificationMap.remove(gameChid);
			mNotificationMap.put(gameChid, notificationItem);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mPushBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Notification notification = new Notification();
		startForeground(0, notification);

		mThread = new PushThread();
		mThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThread.interrupt();
		stopForeground(true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void sendNotification(int notifyID, int iconID, String title,
			String content, long time) {
		// The game activity from LibMain serves as the Builder context and supplies the class that
		// the content intent reopens when the notification is tapped.
		Activity activity = LibMain.getsGameActivity();

		// 取得系统的通知器
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(activity);
		builder.setAutoCancel(true);
		builder.setSmallIcon(iconID);
		try {
			ApplicationInfo appInfo = this.getApplicationInfo();
			// The large icon is the app icon; the cast fails for icons that are not bitmaps, such
			// as adaptive icons, and the catch then leaves only the small icon.
			Drawable drawable = appInfo.loadIcon(this.getPackageManager());
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			builder.setLargeIcon(bitmapDrawable.getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setWhen(time);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setContentIntent(PendingIntent.getActivity(this, 0,
				new Intent(this, activity.getClass()), 0));
		// notifyID comes from LocalPush, which lets LocalPush.cancelPush remove the notification
		// after it has been shown.
		nm.notify(notifyID, builder.build());
	}

	/**
	 * 供绑定方获取服务实例
	 */
	public class PushBinder extends Binder {
		/**
		 * Hands LocalPush this same instance so it can call methods directly; this works only for
		 * a bind within the same process.
		 */
		public PushService getService() {
			return PushService.this;
		}
	}

	/**
	 * Read by PushThread in checkPushItem at each heartbeat to decide whether due items are shown.
	 */
	public void setOnBackground(boolean onBackground) {
		mOnBackground = onBackground;
	}
}
