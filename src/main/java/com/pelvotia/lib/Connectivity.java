/*
 * Watches network connectivity for the game activity and passes each change to native code. A
 * lazily created singleton takes its Activity in init, which must run before any lifecycle method
 * that registers, because registration goes through that Activity. Create, start, resume and
 * restart register the receiver at most once, guarded by a flag, and destroy unregisters it. Pause
 * and stop leave it registered. The static query helpers fetch the activity from LibMain on every
 * call.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Connectivity extends BroadcastReceiver
{

    /**
     * Shared instance; getInstance creates it on the first call and takes no lock.
     */
    private static Connectivity sConnectivity = null;

    private Activity mActivity = null;
    /**
     * True while registered, so repeated lifecycle calls do not register twice and unregister does
     * nothing when nothing is registered.
     */
    private boolean mHasCreate = false;

    /**
     * Implemented in native code; it receives true when the active network is connected.
     */
    private static native void didConnectivityChange(boolean hasNetwork);

    public static boolean isNetworkConnected()
    {
        Context context = LibMain.getsGameActivity();

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // With no active network the result is false.
        if (netInfo != null)
        {
            return netInfo.isConnected();
        }

        return false;
    }

    /**
     * Checks only the mobile network type, so it returns false when just Wi-Fi is connected.
     */
    public static boolean isMobileConnected()
    {
        Context context = LibMain.getsGameActivity();

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (netInfo != null)
        {
            return netInfo.isConnected();
        }

        return false;
    }

    public static boolean isWifiConnected()
    {
        Context context = LibMain.getsGameActivity();

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netInfo != null)
        {
            return netInfo.isConnected();
        }

        return false;
    }

    public static Connectivity getInstance()
    {
        if (sConnectivity == null)
        {
            sConnectivity = new Connectivity();
        }

        return sConnectivity;
    }

    protected void createRegisterReceiver()
    {
        if (!mHasCreate)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.setPriority(1000);

            mActivity.registerReceiver(this, intentFilter);
            mHasCreate = true;
        }

    }

    /**
     * Resets the flag so a later lifecycle call can register again.
     */
    protected void unregisterReceiver()
    {
        if (mHasCreate)
        {
            mActivity.unregisterReceiver(this);
            mHasCreate = false;
        }
    }

    /******************************* init process ********************************************************/

    public void init()
    {
        mActivity = LibMain.getsGameActivity();
    }

    public void onCreate()
    {
        this.createRegisterReceiver();
    }

    public void onStart()
    {
        this.createRegisterReceiver();
    }

    public void onResume()
    {
        this.createRegisterReceiver();
    }

    public void onPause()
    {

    }

    public void onStop()
    {

    }

    public void onDestroy()
    {
        this.unregisterReceiver();
    }

    public void onRestart()
    {
        this.createRegisterReceiver();
    }

    /******************************* init process end ********************************************************/

    /******************************* Network event receiver ***************************************************/
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // The broadcast extras are not read; the state is queried again, so the value reflects
            // the active network at delivery time.
            boolean hasNetwork = isNetworkConnected();
            log(action + " hasNetwork " + hasNetwork);
            try
            {
                // Any exception from the native callback is swallowed here, so it does not escape
                // onReceive.
                didConnectivityChange(hasNetwork);
            }
            catch (Exception e)
            {
            }

        }
    }

    /******************************* Network event receiver end ***************************************************/
    protected void log(String msg)
    {
        Log.d("Connectivity", "Connectivity " + msg);
    }
}
