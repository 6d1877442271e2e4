/*
 * Calls each method Unity invokes on UnityPlayerActivityImpl and checks the Unity-tagged messages
 * it sends back. It also checks the side effects: the start layout's size, Umeng events in the
 * SDK's database, location permission handling, exit on a second call, stored push and account
 * values, and voice playback.
 */
package com.ixleria.Stellarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UnityPlayerActivityImplTest extends ActivityTestSupport {

    /**
     * Coarse then fine: the order the request asks in, which the result arrays below follow.
     */
    private final String[] mLocation = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The test fires onInit with SUCCESS itself, so initCompleted's voice check runs straight
     * away.
     */
    private static void initCompletedWithSpeech(UnityPlayerActivityImpl main) {
        main.initCompleted();
        // The last TextToSpeech instance is the one initCompleted just created.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void setSplashLaysStartLayoutOverUnityContentSizedLikeTheStartScreen() {
        UnityPlayerActivityImpl main = startMain();
        main.SetSplash();
        // The start layout is the decor view's last child, laid over the Unity content.
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        View image = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.iv_img);
        // On this 1080 by 1920 dp screen the image gets 569 by 920.
        assertEquals(569, image.getLayoutParams().width);
        assertEquals(920, image.getLayoutParams().height);
    }

    @Test
    public void openUnityAppSendsParamsAndAdShowTimeUnlessUnset() {
        UnityPlayerActivityImpl main = startMain();
        // The show time is unset (-1), so only setParams goes out.
        main.openUnityApp();
        assertEquals(List.of("UnityEntry.setParams(app_channel=official&versioncode=105)"), unityMessages());
        // Once a show time is stored, openUnityApp also sends jiliAdShowTime.
        DataManager.getInstance().setAdTime(30);
        main.openUnityApp();
        // Index 2: the second call repeats setParams at index 1, then adds jiliAdShowTime(30).
        assertEquals("UnityEntry.jiliAdShowTime(30)", unityMessages().get(2));
    }

    @Test
    public void analyticsMethodsRecordTheirUmengEvents() throws Exception {
        // Umeng keeps the context it first starts with for the whole JVM (one a test class), so
        // this is the only test here that starts it.
        laterLaunch();
        // laterLaunch started Umeng with the application context before this screen exists.
        UnityPlayerActivityImpl main = startMain();
        main.viewStarCount();
        main.clickCompass();
        main.searchCount();
        main.viewStarPeople();
        // Makes Umeng write its pending events to ua.db.
        MobclickAgent.onKillProcess(main);
        Set<String> events = new HashSet<>();
        runUntil(() -> {
            // Event names sit in column __e of table __et. Opening the database before it exists
            // throws, which counts here as not yet written.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("ua.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 android.database.Cursor cursor = db.rawQuery("SELECT __e FROM __et", null)) {
                while (cursor.moveToNext()) events.add(cursor.getString(0));
            } catch (RuntimeException notYetWritten) {
                return false;
            }
            return events.contains("searchCount");
        });
        // Umeng's own events start with $$.
        events.removeIf(event -> event.startsWith("$$"));
        // viewStarPeople adds nothing to this set, and clickCompass is recorded as
        // clickCompassNew.
        assertEquals(Set.of("viewStarCount", "clickCompassNew", "searchCount"), events);
    }

    @Test
    public void initCompletedTogglesTheTipByPermissionAndEnablesVoiceWhenChineseIsAvailable() {
        // Starts with no location permission and no Chinese voice available.
        UnityPlayerActivityImpl main = startMain();
        initCompletedWithSpeech(main);
        assertEquals(List.of("UnityEntry.showLocationPermissionTip()"), unityMessages());

        // Coarse alone is enough to hide the tip. Making Chinese available then brings
        // voiceEnable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        initCompletedWithSpeech(main);
        assertEquals(List.of("UnityEntry.showLocationPermissionTip()", "UnityEntry.hideLocationPermissionTip()",
                "UnityEntry.voiceEnable()"), unityMessages());
    }

    @Test
    public void locationPermissionResultSucceedsOrOpensSettingsWhenBothAreDeniedForGood() {
        UnityPlayerActivityImpl main = startMain();
        ShadowActivity shadow = shadowOf(main);
        // Asks for both location permissions at once.
        main.clickGetLocationPermissionButton();
        assertEquals(Arrays.asList(mLocation), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // Drains what the permission request started, so later checks see only what the results
        // start.
        shadow.getNextStartedActivity();
        // One grant out of the two already counts as success.
        main.onRequestPermissionsResult(1, mLocation, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("UnityEntry.showLocationPermissionTip()", "UnityEntry.hideLocationPermissionTip()",
                "UnityEntry.getLocationPermissionSuccess()"), unityMessages());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A rationale is still to be shown, so the denial is not final and nothing opens.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(mLocation[0], true);
        main.onRequestPermissionsResult(1, mLocation, denied);
        assertNull(shadow.getNextStartedActivity());
        // No rationale and both denied means denied for good, so the app's settings page opens.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(mLocation[0], false);
        main.onRequestPermissionsResult(1, mLocation, denied);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Returning from settings, even cancelled, starts main again.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(isMain(shadow.getNextStartedActivity()));
    }

    @Test
    public void goHomeShowsTheToastThenASecondCallCloses() {
        UnityPlayerActivityImpl main = startMain();
        // The first call only shows the toast and leaves the screen open.
        main.goHome();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second call finishes the screen.
        main.goHome();
        assertTrue(main.isFinishing());
    }

    @Test
    public void setPushStoresTheChoiceAndTurnsPushOnOrOff() {
        UnityPlayerActivityImpl main = startMain();
        // "1" stores true and turns push on; "0" then stores false and turns it off.
        main.setPush("1");
        assertTrue(SPUtils.getInstance().getBoolean("is_push"));
        main.setPush("0");
        assertFalse(SPUtils.getInstance().getBoolean("is_push"));
        // A later launch leaves push off.
        InitSDKUtils.initPush();
        // initPush returns early because is_push is false, so the log ends at off.
        assertEquals(List.of("on", "on", "off"), logs("Push"));
    }

    @Test
    public void accountFromUnityIsSentToSystemOnTheNextLaunch() throws Exception {
        startServer("reward-ad", 30, "");
        UnityPlayerActivityImpl main = startMain();
        // onLogin and sendDeviceCode store the uid and device code in DataManager.
        main.onLogin("u1");
        main.sendDeviceCode("d1");
        storeConsent();
        // A new launch with consent reads both into the system request.
        Robolectric.buildActivity(StartPreActivity.class).setup();
        runUntil(() -> mServer.getLastParams("system") != null);
        assertEquals("u1", mServer.getLastParams("system").get("uid"));
        assertEquals("d1", mServer.getLastParams("system").get("deviceCode"));

        // onLogout removes the stored uid, so a later system request sends none.
        main.onLogout();
        assertNull(DataManager.getInstance().getUid());
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void voiceSpeaksEachSegmentThenEndsContinueReplaysAndLeavingPauses() {
        // With SpeakingTextToSpeech a segment lasts from speak until stop, so the next one waits.
        ActivityController<UnityPlayerActivityImpl> controller = Robolectric.buildActivity(UnityPlayerActivityImpl.class).setup();
        UnityPlayerActivityImpl main = controller.get();
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        initCompletedWithSpeech(main);
        // A，B，C gives three settingTips; idle plays them in turn and ends with onAudioEnd.
        main.playVoice("A，B，C");
        shadowOf(Looper.getMainLooper()).idle();
        // Not idled, so only D is sent before continueVoice sends D again.
        main.playVoice("D，E");
        main.continueVoice();
        // Leaving the screen pauses the voice, which sends voicePause.
        controller.pause().stop();
        assertEquals(List.of("UnityEntry.showLocationPermissionTip()", "UnityEntry.voiceEnable()",
                "UnityEntry.settingTips(A)", "UnityEntry.settingTips(B)", "UnityEntry.settingTips(C)",
                "UnityEntry.onAudioEnd()", "UnityEntry.settingTips(D)", "UnityEntry.settingTips(D)",
                "UnityEntry.voicePause()"), unityMessages());
    }

    /** Robolectric's TextToSpeech never speaks; this one speaks from speak until stop. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Speaking means something was spoken and stop has not been called since.
            return getLastSpokenText() != null && !isStopped();
        }
    }
}
