/*
 * Reads the channel name from the app's manifest meta-data through the App context. It returns an
 * empty string when the package lookup fails.
 */
package com.ixleria.Stellarium;

import android.content.Context;
import android.content.pm.PackageManager;

public class ChannelUtils {

    /**
     * The manifest's UMENG_CHANNEL meta-data.
     */
    public static String getChannelName() {
        // getContext gives null until App.onCreate has run, so the app must be created first.
        Context context = App.getContext();
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
