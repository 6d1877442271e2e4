package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK, which no registry serves: it logs push turning on or off under the
 * tag "Push".
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs, while the SDK starts its push service here.
     */
    public void initialize(Context context) {
        setPushOn(true);
    }

    public void turnOnPush(Context context) {
        setPushOn(true);
    }

    public void turnOffPush(Context context) {
        setPushOn(false);
    }

    private void setPushOn(boolean pushOn) {
        Log.i("Push", pushOn ? "on" : "off");
    }
}
