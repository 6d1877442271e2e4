/*
 * A walk-through rather than a check. Its only assertions are runUntil's, which fail the run if a
 * screen is not reached within about 10 s. It passes the config through the same StartPreActivity
 * and main screen paths the tests use, then prints what it saw.
 */
package com.ixleria.Stellarium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: `mvn -q test -Dtest=Launch`. Runs the launcher activity in Robolectric against the
 * API-server replacement on 127.0.0.1, agrees to the consent dialog, and prints each screen it
 * reaches and every message sent to Unity.
 */
public class Launch extends ActivityTestSupport {

    @Test
    public void launch() throws Exception {
        // The config has a reward ad id with a show time of 30 and a nonempty splash id, so the
        // splash ad path can run.
        startServer("reward-ad", 30, "splash-ad");
        System.out.println("API server: " + mServer.getUrl());
        StartPreActivity start = Robolectric.buildActivity(StartPreActivity.class).setup().get();
        System.out.println("Screen: StartPreActivity, consent dialog shown");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        System.out.println("Agreed");

        ViewGroup adContainer = start.findViewById(R.id.ad_container);
        // The splash ad may or may not appear. The wait ends either when the ad fills the
        // container or when main is started without it.
        runUntil(() -> adContainer.getChildCount() > 0 || shadowOf(start).peekNextStartedActivity() != null);
        if (adContainer.getChildCount() > 0) System.out.println("Screen: StartPreActivity, splash ad shown");
        // peek leaves the started intent in place for getNextStartedActivity below.
        runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);

        Intent next = shadowOf(start).getNextStartedActivity();
        // Main is built from the very intent StartPreActivity started.
        UnityPlayerActivityImpl main = Robolectric.buildActivity(UnityPlayerActivityImpl.class, next).setup().get();
        System.out.println("Screen: UnityPlayerActivityImpl");
        // What a Unity scene calls first.
        main.SetSplash();
        main.openUnityApp();
        main.initCompleted();
        // The list holds every Unity-tagged line since the test began, including those from the
        // three calls above.
        for (String message : unityMessages()) System.out.println("To Unity: " + message);
    }
}
