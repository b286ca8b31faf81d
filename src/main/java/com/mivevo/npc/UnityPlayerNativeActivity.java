/*
 * Main game activity that registers SDK modules with SDKCenter at creation and forwards lifecycle,
 * result, intent, key and focus events to LibMain or SDKCenter. In onCreate the order is fixed.
 * LibMain.initForUnity runs first, then orientation is set, then each module is built and
 * registered, and LibMain.onCreate runs last. Every forwarded callback calls the superclass first,
 * except onKeyDown, which shows the exit window before passing the key on.
 */
package com.mivevo.npc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lib.scx.local_push.LocalPush;
import com.lib.sdk.bugly.BuglyBugReport;
import com.lib.sdk.key_data.KeyData;
import com.lib.sdk.quick.QuickAccount;
import com.lib.sdk.quick.QuickGameAnalysis;
import com.lib.sdk.quick.QuickPurchase;
import com.pelvotia.lib.LibMain;
import com.pelvotia.lib.SDKCenter;
import com.yunding.analysis.sdk.YundingKeyData;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {

    @Override
    public void finish() {
        super.finish();
        LibMain.finish(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKCenter.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibMain.initForUnity(savedInstanceState, this);
        /***************************  step 1*******************************/
        SDKCenter.setIsPortrait(true);

        /***************************  step 2*******************************/
        //api系统SDK
        if (!SDKCenter.hasThisSDK(QuickAccount.class.getName())) {
            // Each module is guarded by hasThisSDK on its class name, so if SDKCenter already
            // reports one, onCreate does not build a replacement.
            QuickAccount sdk = new QuickAccount();
            sdk.setHasExitWindow(false);
            sdk.setIsUserAutoDefineChangel(true);
            sdk.setQuickProducInfo(
                    getString(R.string.npc_quick_code),
                    getString(R.string.npc_quick_key));
            SDKCenter.setDefaultAccountSDK(sdk);
        }

        if (!SDKCenter.hasThisSDK(QuickPurchase.class.getName())) {
            QuickPurchase sdk = new QuickPurchase();
            SDKCenter.setDefaultPurchaseSDK(sdk);
        }

        if (!SDKCenter.hasThisSDK(QuickGameAnalysis.class.getName())) {
            QuickGameAnalysis api = new QuickGameAnalysis();
            // Analysis modules are added rather than set, so QuickGameAnalysis and KeyData both
            // register, while account, purchase and push each get a single default.
            SDKCenter.addGameAnalysisSDK(api);
        }

        // KeyData 统计
        if (!SDKCenter.hasThisSDK(KeyData.class.getName())) {
            KeyData api = new KeyData();
            api.setAppId(getString(R.string.npc_kd_app_id));
            api.setAppKey(getString(R.string.npc_kd_app_key));
            api.setChannelName(YundingKeyData.getChannel());
            api.setDebugMode(false);
            SDKCenter.addGameAnalysisSDK(api);
        }

        //bugly
        if (!SDKCenter.hasThisSDK(BuglyBugReport.class.getName())) {
            BuglyBugReport api = new BuglyBugReport();
            // The bug-report id comes from a static QuickAccount call, not from the account
            // instance built above.
            api.setAppId(QuickAccount.getCpBuglyId());
            SDKCenter.addBugReportSDK(api);
            // prepareSDK is called right after registration; no other module gets an explicit
            // prepare call in this method.
            api.prepareSDK();
        }

        if (!SDKCenter.hasThisSDK(LocalPush.class.getName())) {
            LocalPush api = new LocalPush();
            SDKCenter.setDefaultPushSDK(api);
        }

        // Called only after every module above has been registered.
        LibMain.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibMain.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The default account module's exit window is shown, and the key still goes to
            // super.onKeyDown, so Back is not consumed here.
            SDKCenter.account().defaultSDKExitWindow();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LibMain.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LibMain.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LibMain.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LibMain.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LibMain.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LibMain.onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKCenter.onWindowFocusChanged(hasFocus, this);
    }

}
