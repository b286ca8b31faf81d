/*
 * Reports failed HTTP requests: log skips runs without a network and error-free 200 or 206
 * answers. Otherwise it builds a detailed message and a short underscore-joined message. The
 * detail goes to every bug-report SDK and the file log, and the short one goes to every
 * game-analysis SDK. setEnableFileLog(true) must come before init, which opens a per-day file
 * under the app's external files directory; close releases it.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class HttpLog {
	/**
	 * Shared static handle, opened by init and appended to by writeToFile; it stays null when file
	 * logging is disabled or no external storage is mounted.
	 */
	public static RandomAccessFile g_file = null;
	public static boolean g_enableFileLog = false;
	
	public static void close() {
		if (g_file != null) {
			try {
				g_file.close();
				g_file = null;
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	protected static String genDetailMsg(HttpRequest req,
			String time, String lan, String error,
			String code, String netType) {
		
		byte[] postData = req.getHttpBody();
		String url = req.getURL();
		String method = req.getHttpMethod();
		
		String postDataStr = "";
		try {	
			if (postData != null) {
				postDataStr = new String(postData, 0, postData.length, "UTF-8");
			}
			
		} catch (UnsupportedEncodingException e) {
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(time + ":\n")
		.append("Url:"+url+"\n")
		.append("Method:"+method+"\n")
		.append("HttpBody:"+postDataStr+"\n")
		.append("Error:"+error+"\n")
		.append("ErrorCode:"+code+"\n")
		.append("NetType:"+netType+"\n")
		.append("Lan:"+lan+"\n");
		
		return sb.toString();
	}
	
	protected static String[] genErrorMsg(HttpError error, 
			int statusCode) {
		// With an exception, the result is its class name and code -1. Without one, it is the
		// error's description and code. With a null error, it is an empty name and the status
		// code, e.g. 404.
		String errorClassName = "";
		int errorCode = -1;
		if (error != null) {
			Exception ex = error.getException();
			if (ex != null) {
				
				errorClassName = ex.getClass().getName();
			} else {
				errorClassName = error.getDescription();
				errorCode = error.getCode();
			}
		} else {
			errorCode = statusCode;
		}
		
		return new String[] {errorClassName, String.valueOf(errorCode)};
	}
	
	protected static String[] genNetFlag() {
		// Returns a long label for the detailed message and a one-letter flag for the short one.
		String netType = "No network";
		String netTypeFlag = "N";
		boolean isNetworkConnected = Connectivity.isNetworkConnected();
		if (isNetworkConnected) {
			boolean isWifiConnected = Connectivity.isWifiConnected();
			if (isWifiConnected) {
				netType = "Wifi";
				netTypeFlag = "W";
			} else {
				netType = "4G or 3G";
				netTypeFlag = "G";
			}
		}
		
		return new String [] {netType, netTypeFlag};
	}
	
	protected static String genSmallMsg(HttpRequest req,
			String time, String lan, String error,
			String code, String netType) {
		String url = req.getURL();
		
		HttpURL formatUrl = new HttpURL();
		formatUrl.parse(url);
		
		StringBuffer sb = new StringBuffer();
		sb.append(time + "_")
		.append(formatUrl.getHost() + "_")
		.append(formatUrl.getPort() + "_")
		.append(netType + "_")
		.append(error + "_")
		.append(code + "_")
		.append(lan);
		
		return sb.toString();
	}
	
	public static void init(Activity activity) {
		if(!g_enableFileLog) {
			return;
		}
		// The file opens once per process; writeToFile seeks to the end, so the same day's entries
		// append.
		if (g_file == null) {
			try{
				if(isSdCardExist()){
					File sdFile = activity.getExternalFilesDir(null); 
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
					String time = simpleDateFormat.format(Calendar.getInstance().getTime());
					String filename = sdFile.getAbsolutePath() + "/" + time + ".txt"; 	
					g_file = new RandomAccessFile(filename, "rw");
				}
	
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	
	public static boolean isSdCardExist()   
    {   
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);     
    }
	
	public static void log(HttpRequest req, HttpResponse resp, HttpError error) {
		boolean isNetworkConnected = Connectivity.isNetworkConnected();
		if (!isNetworkConnected) {
			return;
		}
		
		int statusCode = 0;
		//没有错误
		if (error == null) {
			// When no error is given, resp must be non-null.
			statusCode = resp.getStatusCode();
			if (200 == statusCode ||
				206 == statusCode) {
				return;
			}
		}
		
		
		String[] netType = genNetFlag();
		
		String[] errorMsg = genErrorMsg(error, statusCode);
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String time = f.format(calendar.getTime());
		String lan = Locale.getDefault().getLanguage();
		
		String detailMsg = genDetailMsg(req, time, lan,
				errorMsg[0], errorMsg[1], netType[0]);
		String smallMsg = genSmallMsg(req, time, lan,
				errorMsg[0], errorMsg[1], netType[1]);
		
		uploadToBugReport(detailMsg);
		uploadToGameAnalysis(smallMsg);
		writeToFile(detailMsg);
	}
	
	public static boolean setEnableFileLog(boolean isEnable) {
		g_enableFileLog = isEnable;
		return g_enableFileLog;
	}

	protected static void uploadToBugReport(String msg) {
		HashMap<String, ISDK> maps = SDKCenter.bugReport();
		if (maps != null) {
			Iterator<String> iter = maps.keySet().iterator();
			
			// One Exception carrying the detailed text is sent to every registered bug-report SDK.
			Exception ex = new Exception(msg);
			while (iter.hasNext()) {
				BugReportSDK bugReportSDK = (BugReportSDK) maps.get(iter.next());
				bugReportSDK.reportException(ex);
			}
		}
	}
	
	protected static void uploadToGameAnalysis(String smallMsg) {
		HashMap<String, ISDK> gaamap = SDKCenter.gameAnalysis();
		if (gaamap != null) {

			HashMap<String,String> data = new HashMap<String,String>();
			data.put("android_http_log", smallMsg);
			
			for (String channel:gaamap.keySet()) {
				GameAnalysisSDK gaaSDK = (GameAnalysisSDK) gaamap.get(channel);
				gaaSDK.traceCustomEvent("android_http_log", data);
			
			}
		}
	}
	
	protected static void writeToFile(String msg) {
		
		if (g_file != null) {
			try {
				// Seeking to the current length makes each write an append.
				g_file.seek(g_file.length());
				byte[] bytes = msg.getBytes("UTF-8");
				g_file.write(bytes,0,bytes.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
