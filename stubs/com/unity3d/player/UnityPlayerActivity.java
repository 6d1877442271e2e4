package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity: its content is a UnityPlayer, as the engine sets it.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Unlike Unity's, lifecycle events never reach the player.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(new UnityPlayer(this));
    }
}
