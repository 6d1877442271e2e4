/*
 * A process-wide singleton whose getters and setters go straight to blankj's default SPUtils
 * store. Nothing is cached in memory, so each read sees the last write, even one from an earlier
 * process.
 */
package com.ixleria.Stellarium;

import com.blankj.utilcode.util.SPUtils;

/**
 * The uid and device code that Unity gives, and the reward ad id and show time from the remote
 * config, kept so that the next launch has them.
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        // Null when no uid is stored. RequestParams then leaves uid out of the query.
        return SPUtils.getInstance().getString("uid", null);
    }

    public void setUid(String uid) {
        SPUtils.getInstance().put("uid", uid);
    }

    public String getDeviceCode() {
        return SPUtils.getInstance().getString("deviceCode", null);
    }

    public void setDeviceCode(String deviceCode) {
        SPUtils.getInstance().put("deviceCode", deviceCode);
    }

    public String getAdId() {
        return SPUtils.getInstance().getString("adId", null);
    }

    public void setAdId(String adId) {
        SPUtils.getInstance().put("adId", adId);
    }

    public long getAdTime() {
        // Gives -1 when no show time is stored, and openUnityApp then sends no jiliAdShowTime, as
        // the tests show.
        return SPUtils.getInstance().getLong("adTime", -1);
    }

    public void setAdTime(long adTime) {
        SPUtils.getInstance().put("adTime", adTime);
    }
}
