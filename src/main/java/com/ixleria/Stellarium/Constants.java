/*
 * Holds the app IDs handed to the ad, crash-report and WeChat SDKs, and the package the tests
 * install as WeChat.
 */
package com.ixleria.Stellarium;

public class Constants {

    public static final String AD_APP_ID = "YOUR_AD_APPID";
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APPID";
    public static final String WX_APP_ID = "YOUR_WX_APPID";

    public static class PackageName {
        public static final String wx = "com.tencent.mm";
    }
}
