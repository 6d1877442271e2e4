/*
 * Each method starts one SDK with the App context, so App.onCreate must have run first. Both
 * App.onCreate and the agree click call all four methods.
 */
package com.ixleria.Stellarium;

import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the analytics, ad, push and crash SDKs. Called only once consent is stored.
 */
public class InitSDKUtils {

    public static void initUmeng() {
        // The channel comes from the manifest meta-data. The last argument, an empty string, is
        // Umeng's push secret.
        UMConfigure.init(App.getContext(), "YOUR_UMENG_APPKEY", ChannelUtils.getChannelName(),
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void initAD() {
        TTAdSdk.init(App.getContext(), Constants.AD_APP_ID);
    }

    public static void initPush() {
        // setPush stores is_push; push stays off once the user turned it off.
        if (!SPUtils.getInstance().getBoolean("is_push", true)) return;
        // Reached only when is_push is true or was never stored.
        PushManager.getInstance().initialize(App.getContext());
    }

    public static void initBugly() {
        // false leaves Bugly's debug mode off.
        CrashReport.initCrashReport(App.getContext(), Constants.BUGLY_APP_ID, false);
    }
}
