/*
 * Answers device questions for server calls from one cached application Context. Identifiers that
 * need permissions, or that the platform withholds, come back as "" instead of throwing, because
 * each such getter catches every exception and maps null to "". Memory figures are read fresh from
 * ActivityManager on every call.
 */
package com.selvivio.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

/**
 * What the device tells about itself for the server; "" where Android gives nothing to an app.
 */
public final class DeviceInfo {
	private static DeviceInfo instance = null;
	private final Context context;

	private DeviceInfo(Context context) {
		// Keeps the application context, so the cached singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The context matters only on the first call; later calls ignore it and return the first
	 * instance.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public String getOsLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public boolean isMobileDevice() {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// SMALL, NORMAL and UNDEFINED size classes count as a phone-sized device; LARGE and XLARGE
		// do not.
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public String getImei() {
		try {
			// Without the phone-state permission this throws SecurityException; that and a null
			// result both give "".
			String imei = telephony().getImei();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			String imsi = telephony().getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public String getWifiMac() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A null connection info throws here and lands in the catch, giving "".
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isJailbroken() {
		// True when either of these two su paths exists.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** Memory still available, in bytes. */
	public String getCrashMemory() {
		// availMem as a decimal string of bytes, for example "1073741824" for 1 GiB.
		return String.valueOf(memoryInfo().availMem);
	}

	public String getTotalMemory() {
		// Same reading from a fresh MemoryInfo, reporting totalMem.
		return String.valueOf(memoryInfo().totalMem);
	}

	public String getCpuName() {
		return Build.HARDWARE;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
