/*
 * Keeps the one Application instance for static access and starts blankj's utilities. It then
 * starts all four SDKs only when the stored consent flag is true.
 */
package com.ixleria.Stellarium;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The manifest's Application. Once consent is stored, a later launch starts the same SDKs that the
 * agree click in StartPreActivity starts; before consent it starts none of them.
 */
public class App extends Application {

    private static App sApp;

    public static Context getContext() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls below, since each of them reaches the context through
        // getContext.
        sApp = this;
        Utils.init(this);

        // This is the same file and key that storeConsent in the tests writes.
        if (getSharedPreferences("sp_data", MODE_PRIVATE).getBoolean("is_agree", false)) {
            InitSDKUtils.initUmeng();
            InitSDKUtils.initAD();
            InitSDKUtils.initPush();
            InitSDKUtils.initBugly();
        }
    }
}
