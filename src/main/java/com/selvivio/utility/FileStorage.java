/*
 * File helpers for the SDK's folders. getFile creates a folder and an empty file on demand,
 * readFile decrypts a whole file with the device key, clearFile truncates, and readValue and
 * writeValue keep a Properties file in plain text. A missing, empty or unreadable file gives "" or
 * empty properties instead of an IOException. writeValue reloads the file first, so each call
 * rewrites every key with one changed.
 */
package com.selvivio.utility;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Files of the SDK under a folder of external storage. readFile gives back the text that
 * UserCacheUtils wrote encrypted; readValue and writeValue keep key=value pairs in plain text.
 */
public final class FileStorage {
	private static FileStorage instance = null;

	public static FileStorage getInstance() {
		if (instance == null) {
			instance = new FileStorage();
		}
		return instance;
	}

	/** True when external storage can be written. */
	public static boolean prepare() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Makes sure the folder and the file exist. */
	public static File saveFile(String dir, String name) {
		try {
			return getInstance().getFile(dir, name);
		} catch (IOException e) {
			// Any IOException while creating the folder or file gives null instead of an
			// exception.
			return null;
		}
	}

	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// Bytes are decoded as UTF-8 only after all are read, so a multi-byte character split
			// across buffers stays whole.
			return out.toString("UTF-8");
		} finally {
			// Closes the stream it was given, even on failure, so callers pass a fresh stream each
			// time.
			in.close();
		}
	}

	public File getFile(String dir, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			// mkdirs' result is not checked; if the folder still doesn't exist, createNewFile
			// below throws IOException.
			folder.mkdirs();
		}
		File file = new File(folder, name);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/** The decrypted content, or "" when the file is missing or empty. */
	public String readFile(String dir, String name) {
		try {
			File file = new File(dir, name);
			// An empty file is treated like a missing one, so a cleared file reads as "".
			if (!file.exists() || file.length() == 0) {
				return "";
			}
			// Only IOException maps to ""; an unchecked exception from decryption reaches the
			// caller.
			return CryptoUtils.aesDecrypt(readText(new FileInputStream(file)), RoleInfoChecker.buildDeviceKey());
		} catch (IOException e) {
			return "";
		}
	}

	public void clearFile(String dir, String name) {
		try {
			// Opening with append false truncates to zero length; since getFile creates them
			// first, clearing a missing file leaves an empty one.
			new FileOutputStream(getFile(dir, name), false).close();
		} catch (IOException e) {
			// nothing to clear
		}
	}

	public String readValue(String dir, String file, String key) {
		Properties properties = load(dir, file);
		return properties.getProperty(key, "");
	}

	public void writeValue(String dir, String file, String key, String value) {
		Properties properties = load(dir, file);
		properties.setProperty(key, value);
		try {
			// Writes back all loaded keys plus the change; Properties.store escapes special
			// characters and adds a timestamp comment line.
			FileOutputStream out = new FileOutputStream(getFile(dir, file), false);
			properties.store(out, null);
			out.close();
		} catch (IOException e) {
			// flag not saved
		}
	}

	private Properties load(String dir, String file) {
		Properties properties = new Properties();
		File f = new File(dir, file);
		// An empty dir loads nothing, because new File("", name) would resolve from the filesystem
		// root.
		if (!TextUtils.isEmpty(dir) && f.exists()) {
			try {
				FileInputStream in = new FileInputStream(f);
				properties.load(in);
				in.close();
			} catch (IOException e) {
				// empty flags
			}
		}
		return properties;
	}
}
