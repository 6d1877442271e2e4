package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK, which no registry serves: it serves plain solid views as ads.
 */
public class TTAdSdk {

    private static TTAdManager sAdManager;

    public static void init(Context context, String appId) {
        sAdManager = new TTAdManager();
        Log.i("TTAdSdk", "init " + appId);
    }

    public static boolean isSdkReady() {
        return sAdManager != null;
    }

    /** Null until init. */
    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
