/*
 * Application base that sets up AppConfig, the global receiver and error collection before the
 * base context is attached. In onCreate it lets the channel activity adapter initialize before
 * super.onCreate, then loads an optional native library.
 */
package com.selvivio;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.selvivio.apiadapter.IAdapterFactory;
import com.selvivio.ex.ExCollector;
import com.selvivio.utility.AdapterProvider;
import com.selvivio.utility.AppConfig;

import java.io.File;

public class GameApplication extends Application {
    private IAdapterFactory adapterFactory = null;

    @Override
    protected void attachBaseContext(Context base) {
        AppConfig.getInstance().init(base);
        Sdk.getInstance().registerGlobalReceiver(base);
        ExCollector.init(base);
        super.attachBaseContext(base);
        // MultiDex.install needs the attached base context, so it must follow
        // super.attachBaseContext.
        MultiDex.install(this);
    }

    public void loadLib() {
        String root = getApplicationInfo().nativeLibraryDir;
        String path = root + File.separator + "libqkcheck.so";

        boolean exists = (new File(path)).exists();
        // Checking the file first turns a missing library into a silent no-op instead of an
        // UnsatisfiedLinkError from loadLibrary.
        if (!exists)
            return;

        System.loadLibrary("qkcheck");
    }

    @Override
    public void onCreate() {
        adapterFactory = AdapterProvider.getInstance();
        adapterFactory.adtActivity().onApplicationInit(this);
        super.onCreate();

        loadLib();
    }
}
