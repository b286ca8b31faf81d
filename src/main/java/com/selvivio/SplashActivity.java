/*
 * Shows a white splash, then starts this package's activity for action game.intent.action.qk.MAIN
 * and finishes itself.
 */
package com.selvivio;

import android.content.Intent;

public class SplashActivity extends GameSplashActivity {

    @Override
    public int getBackgroundColor() {
        return 0xffffffff;
    }

    @Override
    public void onSplashStop() {
        Intent intent = new Intent();
        intent.setAction("game.intent.action.qk.MAIN");
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }
}
