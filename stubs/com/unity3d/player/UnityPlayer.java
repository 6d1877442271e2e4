package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's view, which is not rebuilt here: a plain black frame. Each
 * message sent to Unity is logged under the tag "Unity" as object.method(arg).
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    /**
     * Only logs, while Unity invokes the method on that object.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
