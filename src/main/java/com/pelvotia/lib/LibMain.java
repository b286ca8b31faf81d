/*
 * Static entry points that an Android activity calls to set up the library and forward its
 * lifecycle events. init or initForUnity must run first: it starts the shared singletons once, and
 * most lifecycle methods do nothing until then. The Unity path skips Connectivity and Device
 * setup, and the sIsForUnity flag then keeps every lifecycle method from calling into
 * Connectivity. HttpLog is initialised on create, start and resume and closed on pause, stop and
 * destroy.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LibMain {
    /**
     * Guards one-time setup. Once it is true, init and initForUnity only update the stored
     * activity, and whichever of them ran first decides the mode.
     */
    private static boolean sIsInit = false;
	private static Activity sGameActivity = null;
	/**
	 * Set only by initForUnity, and only when that call is the first setup.
	 */
	private static boolean sIsForUnity = false;

	public static void finish(Activity activity)
    {
        SDKCenter.finish(activity);
    }
	
	public static Activity getsGameActivity()
	{
		return sGameActivity;
	}
	
	public static void init(Bundle bundle, Activity activity){
		
		// The stored activity is replaced on every call, even when setup has already run.
		sGameActivity = activity;
        if (!sIsInit){
            Connectivity.getInstance().init();
            HttpSession.getInstance().init();
            Device.getInstance().init();
            SDKCenter.getInstance().init();
            HttpLog.init(activity);
            sIsInit = true;
        }
       
    }
    
    public static void initForUnity(Bundle bundle, Activity activity){
        
        sGameActivity = activity;
        if (!sIsInit){
            sIsForUnity = true;
            HttpSession.getInstance().init();
            SDKCenter.getInstance().init();
            HttpLog.init(activity);
            sIsInit = true;
        }
        
    }
	
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data, Activity activity)
	{
        // Forwarded only after setup, so results that arrive before init are dropped.
        if (sIsInit)
		    SDKCenter.onActivityResult(requestCode, resultCode, data, activity);
	}
                
	/**
	 * Unlike most lifecycle methods, this one does not check sIsInit, so it calls into HttpLog and
	 * SDKCenter even before setup.
	 */
	public static void onCreate(Bundle bundle, Activity activity)
	{
        if (!sIsForUnity)
            Connectivity.getInstance().onCreate();
        
        HttpLog.init(activity);
       
		SDKCenter.onCreate(bundle, activity);
	}
 	
	public static void onDestroy(Activity activity)
	{
        if (sIsInit){
            if (!sIsForUnity) {
                Connectivity.getInstance().onDestroy();
            }
            HttpLog.close();
            SDKCenter.onDestroy(activity);
        }
	}
		
	public static void onNewIntent(Intent intent)
	{
        if (sIsInit)
		    SDKCenter.onNewIntent(intent);
	}
                
	public static void onPause(Activity activity)
	{
        if (sIsInit){
            if (!sIsForUnity)
                Connectivity.getInstance().onPause();
            
            HttpLog.close();
            
            SDKCenter.onPause(activity);
        }
	}
		
	public static void onRestart(Activity activity)
	{
        if (sIsInit){
            if (!sIsForUnity)
                Connectivity.getInstance().onRestart();
            
            
            SDKCenter.onReStart(activity);
        }
	}
		
	public static void onResume(Activity activity)
	{
        if (sIsInit){
            if (!sIsForUnity)
                Connectivity.getInstance().onResume();
            
            
            HttpLog.init(activity);
            
            SDKCenter.onResume(activity);
        }
	}
	
	public static void onStart(Activity activity)
	{
        if (sIsInit){
            if (!sIsForUnity)
                Connectivity.getInstance().onStart();
            
            HttpLog.init(activity);
            SDKCenter.onStart(activity);
        }
	}
     
	public static void onStop(Activity activity)
	{
        if (sIsInit){
            if (!sIsForUnity)
                Connectivity.getInstance().onStop();
            
            HttpLog.close();
            
            SDKCenter.onStop(activity);
        }
	}

	/**
	 * There is no sIsInit check here either, so focus changes are always forwarded.
	 */
	public static void onWindowFocusChanged(boolean hasFocus, Activity activity)
	{
		SDKCenter.onWindowFocusChanged(hasFocus, activity);
	}
        
        
}
