/*
 * Covers the launcher screen. On the first run it shows a consent dialog with agree, decline and
 * policy links. On later launches App has already started the SDKs, and the screen fetches the
 * remote config and stores the reward ad values. It then opens main in one of four ways: through a
 * splash ad, straight away, at a fallback when the config fails, or on resume after an ad closed
 * while the screen was paused.
 */
package com.ixleria.Stellarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class StartPreActivityTest extends ActivityTestSupport {

    @Test
    public void firstRunShowsConsentDialogThatBackAndOutsideTapsKeep() {
        // With no consent stored, the dialog shows and no SDK has started.
        Robolectric.buildActivity(StartPreActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Neither back nor a tap outside dismisses the dialog; only its buttons do.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Before consent App started no SDK.
        assertTrue(logs("TTAdSdk").isEmpty());
        assertTrue(logs("Push").isEmpty());
    }

    @Test
    public void agreeStoresConsentStartsSdksAndGoesThroughSplashAdToMain() throws Exception {
        startServer("reward-ad", 30, "splash-ad");
        StartPreActivity activity = Robolectric.buildActivity(StartPreActivity.class).setup().get();
        // Agreeing stores is_agree and starts the SDKs right away, which the single Push on shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertTrue(activity.getSharedPreferences("sp_data", 0).getBoolean("is_agree", false));
        assertEquals(List.of("on"), logs("Push"));

        ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        // A child in the container means the splash ad is showing.
        runUntil(() -> adContainer.getChildCount() == 1);
        assertEquals(List.of("init YOUR_AD_APPID"), logs("TTAdSdk"));
        // The start image is hidden while the ad shows.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_img).getVisibility());
        // Main waits for the ad to close.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The ad closes itself, then the main screen opens.
        runUntil(() -> isMain(shadowOf(activity).peekNextStartedActivity()));
    }

    @Test
    public void declineClosesWithoutMainAndTheDialogReturnsNextLaunch() {
        StartPreActivity activity = Robolectric.buildActivity(StartPreActivity.class).setup().get();
        // Declining finishes the screen and stores nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_agree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // So the next launch asks again.
        Robolectric.buildActivity(StartPreActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void protocolLinksShowTheirPageInProtocolActivity() {
        StartPreActivity activity = Robolectric.buildActivity(StartPreActivity.class).setup().get();
        // Each link opens ProtocolActivity with its page in the url extra. The map's order does
        // not matter, since each round checks its own intent.
        Map<Integer, String> links = Map.of(
                R.id.tvUserProtocol, "http://static.host.example/static/app/about/user.html",
                R.id.tvPrivacyProtocol, "http://static.host.example/static/app/agreement/private.html");
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            ShadowDialog.getLatestDialog().findViewById(link.getKey()).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
            // ProtocolActivity's content view is the WebView itself, the only child of
            // android.R.id.content.
            WebView webView = (WebView) ((ViewGroup) protocol.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(link.getValue(), shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void laterLaunchStartsSdksAtAppStartAndConfigWithoutSplashIdGoesStraightToMain() throws Exception {
        startServer("reward-ad", 30, "");
        // Consent is stored before App.onCreate reruns, so the SDKs start there rather than in the
        // activity.
        laterLaunch();
        assertEquals(List.of("init YOUR_AD_APPID"), logs("TTAdSdk"));
        assertEquals(List.of("on"), logs("Push"));

        // uptimeMillis follows the looper clock, which runUntil moves 10 ms a round. Staying under
        // 5000 ms shows main opened before the fallback, because the empty splash id skips the ad.
        long start = SystemClock.uptimeMillis();
        StartPreActivity activity = Robolectric.buildActivity(StartPreActivity.class).setup().get();
        // Consent is stored, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        runUntil(() -> isMain(shadowOf(activity).peekNextStartedActivity()));
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // Not logged in yet: no uid is sent, the request still goes out.
        assertFalse(mServer.getLastParams("system").containsKey("uid"));
        // The config's reward ad id and show time of 30 are now stored for the main screen.
        assertEquals("reward-ad", DataManager.getInstance().getAdId());
        assertEquals(30, DataManager.getInstance().getAdTime());
    }

    @Test
    public void failedConfigReachesMainOnlyAtTheFallback() throws Exception {
        // Nothing answers on port 1, so the config request fails.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        laterLaunch();
        StartPreActivity activity = Robolectric.buildActivity(StartPreActivity.class).setup().get();
        // idle runs only the tasks already due and does not move the clock. These 50 rounds let
        // the failure arrive while no delayed task can fire.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Moving the clock 5000 ms lets the fallback fire and open main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(isMain(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void adClosedWhilePausedOpensMainOnResume() throws Exception {
        startServer("reward-ad", 30, "splash-ad");
        laterLaunch();
        ActivityController<StartPreActivity> controller = Robolectric.buildActivity(StartPreActivity.class).setup();
        ViewGroup adContainer = controller.get().findViewById(R.id.ad_container);
        runUntil(() -> adContainer.getChildCount() == 1);
        // Paused while the ad shows. The 3000 ms that follow give the ad time to close.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Even with the ad closed, a paused screen opens nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        // Resuming opens main at once.
        assertTrue(isMain(shadowOf(controller.get()).getNextStartedActivity()));
    }
}
