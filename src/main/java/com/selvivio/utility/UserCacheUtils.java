/*
 * Keeps one record per user (uid, user name, role id, role name, extra params) in a per-channel
 * text file on external storage, written through AES encryption, plus a separate flag file.
 * Callers fill the pending cacheInfo with setCacheInfo, then call flushCache, which runs on a
 * thread pool. A new uid is appended as a QkBegin/QkEnd block; a known uid is rewritten in place
 * only when update is true. getCacheList parses the file back into records, and hasUid scans that
 * list. The saving flag allows one flush at a time, so every exit path of the flush task must
 * clear it.
 */
package com.selvivio.utility;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selvivio.entity.UserCacheInfo;
import com.selvivio.ex.ExUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserCacheUtils {

	private static final String logTag = "BaseLib Cu";

	/**
	 * Double-checked singleton; volatile so other threads never see a half-built instance.
	 */
	private static volatile UserCacheUtils instance = null;
	private static Context appContext = null;
	/**
	 * Fixed under the external storage root during the first successful getInstance, before any
	 * file access.
	 */
	private static String cacheDir = "";
	private static final String switchKey = "switchToQkGame";

	private String cacheFileName = "";
	private String flagFileName = "";
	/**
	 * Raw text of the last file read; both getCacheList and flushCache overwrite it.
	 */
	private String cachedContent = "";// in memory
	/**
	 * Pending record that setCacheInfo fills; flushCache writes it out.
	 */
	private UserCacheInfo cacheInfo = new UserCacheInfo(); // cache in write status
	/**
	 * Flush guard, set by flushCache and cleared on every task exit, including inside writeToFile.
	 */
	private volatile Boolean saving = false;
	private static final String lineBreak = "\r\n";

	private UserCacheUtils(Context context) {
		appContext = context.getApplicationContext();
		// Both names embed the package name and channel type, so each channel keeps its own cache
		// and flag files.
		cacheFileName = appContext.getPackageName() + ".qkui." + AppConfig.getInstance().getChannelType() + ".txt";
		flagFileName = appContext.getPackageName() + ".qkflag." + AppConfig.getInstance().getChannelType() + ".txt";
	}

	public static UserCacheUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (UserCacheUtils.class) {
				if (instance == null) {
					// A null context on the first call returns null and creates nothing; once the
					// instance exists, the context is ignored.
					if (context == null) {
						Log.e(logTag, "Context is null");
						return null;
					}
					
					cacheDir=Environment.getExternalStorageDirectory()+File.separator+"UcQkDir";
					instance = new UserCacheUtils(context);
				}

			}
		}
		return instance;
	}

    /**
     * One record is two marker lines around five key:value lines, each ending in CRLF; uid "42"
     * gives the line "uid:42\r\n". getCacheList relies on these key prefixes and on extraParams
     * coming last, since that line completes a record.
     */
    public static String buildRecord(String uid, String userName, String gameRoleID, String gameRoleName,
                                     String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("QkBegin").append(lineBreak);
        sb.append("uid:" + uid).append(lineBreak);
        sb.append("userName:" + userName).append(lineBreak);
        sb.append("gameRoleID:" + gameRoleID).append(lineBreak);
        sb.append("gameRoleName:" + gameRoleName).append(lineBreak);
        sb.append("extraParams:" + extraParams).append(lineBreak);
        sb.append("QkEnd").append(lineBreak);

        return sb.toString();
    }

    public final void writeToFile(String cache) {
        try {
            File cacheFile = FileStorage.getInstance().getFile(cacheDir, cacheFileName);

            // Append mode; both callers here clear the file first, so the encrypted text replaces
            // the old content.
            FileOutputStream fileout = new FileOutputStream(cacheFile, true);
            fileout.write(CryptoUtils.aesEncrypt(cache, RoleInfoChecker.buildDeviceKey()).getBytes("UTF-8"));
            fileout.close();

            saving = false;
        } catch (Exception e) {
            saving = false;
            ExUtils.printThrowableInfo(e);
        }
    }

	/**
	 * A uid that is empty after trimming counts as present, so flushCache never appends it. Any
	 * exception, such as unreadable content, falls through to false.
	 */
	public final Boolean hasUid(String uid) {
		try {
			uid = uid.trim().replaceAll("\r\n", "");
			if (uid == null || TextUtils.isEmpty(uid)) {
				Log.e(logTag, "iue but uid is illegal, return");
				return true;
			}
			List<UserCacheInfo> qkList = getCacheList();
			if (qkList != null && qkList.size() > 0) {
				for (UserCacheInfo info : qkList) {
					if (info.getUid().trim().replaceAll("\r\n", "").equals(uid)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			saving = false;
			ExUtils.printThrowableInfo(e);
		}
		return false;
	}

	public final String readFlag() {
		String strReadFlag = FileStorage.getInstance().readValue(cacheDir, flagFileName, switchKey);
		if (TextUtils.isEmpty(strReadFlag))
			return "0";
		else
			return strReadFlag;
	}

	public final void writeFlag(String sFlag) {
		FileStorage.getInstance().writeValue(cacheDir, flagFileName, switchKey, sFlag);
	}

	/**
	 * A call made while a flush is pending or running returns at once and writes nothing.
	 */
	public final synchronized void flushCache(final Boolean update) {
		if (saving) {
			return;
		}
		saving = true;

		Runnable flushTask = new Runnable() {
			@Override
			public final void run() {
				try {
					// Without a uid there is no record to write.
					if (TextUtils.isEmpty(cacheInfo.getUid())) {
						saving = false;
						return;
					}

					// read file
					if (!hasUid(cacheInfo.getUid())) {
						// The file is re-read so the new block follows all existing ones; content
						// becomes old text + CRLF + new record.
						cachedContent = FileStorage.getInstance().readFile(cacheDir, cacheFileName);
						FileStorage.getInstance().clearFile(cacheDir, cacheFileName);

						String record = buildRecord(cacheInfo.getUid(), cacheInfo.getUserName(),
								cacheInfo.getGameRoleID(), cacheInfo.getGameRoleName(), cacheInfo.getExtraParams());
						String content = cachedContent + lineBreak + record;
						writeToFile(content);
					} else {
						// For a known uid, update false changes nothing. Update true replaces the
						// user name and role fields of the first match, keeps its extraParams, and
						// rewrites the whole list.
						if (update) {
							String uid = cacheInfo.getUid().trim().replaceAll("\r\n", "");
							List<UserCacheInfo> qkList = getCacheList();
							for (UserCacheInfo info : qkList) {
								if (info.getUid().trim().replaceAll("\r\n", "").equals(uid)) {
									info.setUserName(cacheInfo.getUserName());
									info.setGameRoleID(cacheInfo.getGameRoleID());
									info.setGameRoleName(cacheInfo.getGameRoleName());
									saveCacheList2Internal(qkList);
									saving = false;
									return;
								}
							}
						}
						saving = false;
						return;
					}
				} catch (Exception e) {
					saving = false;
					ExUtils.printThrowableInfo(e);
				}
			}
		};
		ThreadPoolManager.getInstance().execute(flushTask);
	}

	/**
	 * A uid is required. Other empty arguments keep earlier values, so repeated calls merge
	 * partial data into one pending record.
	 */
	public final void setCacheInfo(String uid, String userName, String gameRoleID, String gameRoleName,
			String extrasParams) {
		if (TextUtils.isEmpty(uid)) {
			Log.e(logTag, "sci but uid is empty error");
			return;
		}

		cacheInfo.setUid(uid);

		if (!TextUtils.isEmpty(userName)) {
			cacheInfo.setUserName(userName);
		}

		if (!TextUtils.isEmpty(gameRoleID)) {
			cacheInfo.setGameRoleID(gameRoleID);
		}

		if (!TextUtils.isEmpty(gameRoleName)) {
			cacheInfo.setGameRoleName(gameRoleName);
		}
		
		if (!TextUtils.isEmpty(extrasParams)){
			cacheInfo.setExtraParams(extrasParams);
		}
	}

	/**
	 * Returns null when the file is empty or parsing throws; otherwise it returns the records in
	 * file order. Lines are split on \n, and trim drops the trailing \r. A uid line starts a fresh
	 * record and discards any unfinished one. A record is added only when its extraParams line is
	 * reached.
	 */
	public List<UserCacheInfo> getCacheList() {
		List<UserCacheInfo> cacheList = null;
		try {
			cacheList = new ArrayList<UserCacheInfo>();
			cachedContent = FileStorage.getInstance().readFile(cacheDir, cacheFileName);
			if (TextUtils.isEmpty(cachedContent)) {
				Log.d(logTag, "gcl return null");
				return null;
			}
			UserCacheInfo cacheTmp = null;

			String[] lines = cachedContent.split("\n");
			for (String line : lines) {
				// Skips the QkBegin and QkEnd markers; blank lines match no key and are ignored as
				// well.
				if (line.startsWith("Qk"))
					continue;

				if (line.startsWith("uid")) {
					cacheTmp = new UserCacheInfo();
					cacheTmp.setUid(line.substring(line.indexOf(":") + 1, line.length()).trim()
							.replaceAll("\r\n", ""));
				} else if (line.startsWith("userName")) {
					if (cacheTmp != null) {
						String userName = line.substring(line.indexOf(":") + 1, line.length()).trim()
								.replaceAll("\r\n", "");
						cacheTmp.setUserName(userName);
					}
				} else if (line.startsWith("gameRoleID")) {
					if (cacheTmp != null) {
						String gRID = line.substring(line.indexOf(":") + 1, line.length()).trim()
								.replaceAll("\r\n", "");
						cacheTmp.setGameRoleID(gRID);
					}
				} else if (line.startsWith("gameRoleName")) {
					if (cacheTmp != null) {
						String gRName = line.substring(line.indexOf(":") + 1, line.length()).trim()
								.replaceAll("\r\n", "");
						cacheTmp.setGameRoleName(gRName);
					}
				} else if (line.startsWith("extraParams")) {
					if (cacheTmp != null) {
						String eParams = line.substring(line.indexOf(":") + 1, line.length()).trim()
								.replaceAll("\r\n", "");
						cacheTmp.setExtraParams(eParams);
						cacheList.add(cacheTmp);
						cacheTmp = null;
					}
				}
			}
		} catch (Exception e) {
			ExUtils.printThrowableInfo(e);
			cacheList = null;
		}
		return cacheList;
	}

	/**
	 * Rewrites the file with every record, each preceded by CRLF; an empty list leaves the file
	 * untouched.
	 */
	public void saveCacheList2Internal(List<UserCacheInfo> cacheList) {
		if (cacheList.size() <= 0) {
			return;
		}
		// clear file
		FileStorage.getInstance().clearFile(cacheDir, cacheFileName);

		String allCacheContent = "";
		for (UserCacheInfo cInfo : cacheList) {
			String cRecord = buildRecord(cInfo.getUid(), cInfo.getUserName(), cInfo.getGameRoleID(),
					cInfo.getGameRoleName(), cInfo.getExtraParams());
			allCacheContent = allCacheContent + lineBreak + cRecord;
		}

		// write to file
		writeToFile(allCacheContent);
	}
}
