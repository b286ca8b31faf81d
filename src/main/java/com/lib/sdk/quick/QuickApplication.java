/*
 * Application class that only defers to GameApplication's onCreate.
 */
package com.lib.sdk.quick;

import com.selvivio.GameApplication;

public class QuickApplication extends GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
