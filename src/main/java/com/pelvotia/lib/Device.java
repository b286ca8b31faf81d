/*
 * Collects device and app facts once per process through a lazily created singleton, then serves
 * them from fields. init must run first. It takes the activity that LibMain.getsGameActivity
 * returns and reads the package version, name and label, the default display size, a non-loopback
 * IP address and the ANDROID_ID. It also creates the handler that openURL posts to. Before init,
 * the getters return empty strings or 0, and openURL has no handler to send to. Only the system
 * version and model are read on first request rather than in init.
 */
package com.pelvotia.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class Device
{
	private Device (){}
	
	private static Device s_Instance = null;
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static Device getInstance()
	{
		if (null == s_Instance)
		{
			s_Instance = new Device ();			
		}
		return s_Instance;
	}
	
	/**
	 * A new random UUID on each call, not stored anywhere; unrelated to uniqueIdentifier, which
	 * returns the ANDROID_ID read in init.
	 */
	public static String genUUID()
	{
		return UUID.randomUUID().toString();
	}
	
	private String m_uniqueIdentifier = "";
	private String m_bundleVersion = "";
	private String m_bundleIdentifier = "";
	private String m_systemName = ""; 
	private String m_deviceName = "";
	private String m_displayName = "";
	private String m_ip = "";
	private String m_channelId = "";
	private int m_nScreenWidth = 0;
	private int m_nScreenHeight = 0;
	private DeviceHandler m_handler;
	
	public void init()
	{
		Activity activity = LibMain.getsGameActivity();
		initPackageInfo(activity);
		initScreenInfo(activity);
		initIP(activity);
		initUniqueIdentifier(activity);
		initChannelId(activity);
		
		// Handler() binds to the looper of the thread calling init, so URLs are opened on that
		// thread's queue.
		m_handler = new DeviceHandler(activity);
	}

	public String channelId()
	{
		return m_channelId;
	}
	
	//安装包的版本号, 指安装包内包含的版本，例如 0.1.0
	public String bundleVersion()
	{
		return m_bundleVersion;
	}
	
	//安装包中版本信息中的 包名 
	public String bundleIdentifier()
	{
		return m_bundleIdentifier;
	}
	
	//系统版本号
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public String sytstemVersion()
	{
		if (m_systemName == "")
		{
			// Read from Build.VERSION.RELEASE on the first call and kept for later calls.
			m_systemName = android.os.Build.VERSION.RELEASE;
		}
		
		return m_systemName;
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public String deviceName()
	{
		if (m_deviceName == "")
		{
			m_deviceName = android.os.Build.MODEL;
		}
		
		return m_deviceName;
	}
	
	//安装包应用的名字
	public String displayName()
	{
		return m_displayName;
	}
	
	//安装设备的ip
	public String ip()
	{
		return m_ip;
	}
	
	/**
	 * 打开指定的URL
	 * @param url
	 */
	public void openURL(String  url)
	{
		// Each message carries its own URL, so a second openURL before the first message is
		// handled opens both.
		m_handler.setUrl(url);
		Message msg = new Message();
		msg.obj = url;
		m_handler.sendMessage(msg);
	}
	
	public String uniqueIdentifier()
	{
		return m_uniqueIdentifier;
	}
	
	//游戏窗口的大小
	public int screenWidth()
	{
		return m_nScreenWidth;
	}
	
	public int screenHeight()
	{
		return m_nScreenHeight;
	}
	
	private void initChannelId(Activity activity)
	{
		//取渠道ID，暂无渠道
	}
	
	/**
	 * Visits every address of every interface and overwrites m_ip at each non-loopback one, so the
	 * last one found wins, whether IPv4 or IPv6. If a SocketException occurs or no address
	 * qualifies, m_ip stays empty.
	 */
	private void initIP(Activity activity)
	{
		try 
		{
			Enumeration iter = NetworkInterface.getNetworkInterfaces();
			while (iter.hasMoreElements()) 
			{
				NetworkInterface netIf = (NetworkInterface) iter.nextElement();
				Enumeration addresses = netIf.getInetAddresses();
				while (addresses.hasMoreElements()) 
				{
					InetAddress activeAddr = (InetAddress) addresses.nextElement();
					if (!activeAddr.isLoopbackAddress())
					{
						m_ip = activeAddr.getHostAddress();
					}
				}
			}
		} 
		catch (SocketException e) 
		{
		}
	}

	private void initPackageInfo(Activity activity)
	{
		PackageManager manager = activity.getPackageManager();
		
		try 
		{
			// getPackageInfo throws before any field is set, so on NameNotFoundException the
			// version, package name and label all stay empty.
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			m_bundleVersion = info.versionName;
			m_bundleIdentifier = info.packageName;
			ApplicationInfo appInfo = info.applicationInfo;
			m_displayName = appInfo.loadLabel(manager).toString();
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	private void initScreenInfo(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Pixel size of the default display, taken once at init; later rotation or resizing does
		// not update these fields.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		m_nScreenWidth = dm.widthPixels;
		m_nScreenHeight = dm.heightPixels;
	}
	
	private void initUniqueIdentifier(Activity activity)
	{
		// android id as unique
		m_uniqueIdentifier = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	static public native String renderTexture(String content);
	
    private class DeviceHandler extends  Handler
    {    	
        protected Activity m_handlerActivity = null; 
        public DeviceHandler(Activity pActivity)
        {
        	m_handlerActivity = pActivity;
		}
        
        public void setUrl(String val)
        {
        	m_url = val;
        }
        
        protected String m_url = null;
        
        @Override
        public void handleMessage(Message msg)
         {
            // The URL comes from msg.obj, not from m_url, so each message opens the URL that was
            // posted with it.
            Intent intent = new Intent("android.intent.action.VIEW"); 
            Uri content_url=Uri.parse((String) msg.obj);
            intent.setData(content_url); 
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
            // Without the stock browser the system picks one.
            if (m_handlerActivity.getPackageManager().resolveActivity(intent, 0) == null)
                intent.setComponent(null);
            m_handlerActivity.startActivity(intent); 
         }
    } 
}
