/*
 * Base class for the Robolectric tests. Each test starts with an empty SPUtils store. A test may
 * start an ApiServer, whose URL goes into api.url for HttpUtils, and that server is stopped after
 * the test. Helpers store consent the way App reads it, rerun App.onCreate, start the main
 * activity, pump the main looper until a condition holds, and read the Unity-tagged log lines as
 * the messages sent to Unity.
 */
package com.ixleria.Stellarium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.ixleria.Stellarium.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What the tests share: the API-server replacement, a main looper whose clock keeps pace with real
 * time, and the messages sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestSupport {

    protected ApiServer mServer;

    /**
     * Runs before every test in every subclass.
     */
    @Before
    public void clearStoredData() {
        // blankj's SPUtils outlives a test; a new one starts with nothing stored.
        SPUtils.getInstance().clear(true);
    }

    @After
    public void stopServer() {
        if (mServer != null) mServer.stop();
    }

    protected void startServer(String jiliAdId, long jiliAdShowTime, String startAppAdId) throws IOException {
        mServer = new ApiServer(jiliAdId, jiliAdShowTime, startAppAdId);
        // HttpUtils reads api.url on each getApiService call, so screens built after this use this
        // server.
        System.setProperty("api.url", mServer.getUrl());
    }

    protected static void storeConsent() {
        // Uses the file and key App.onCreate checks. Mode 0 is MODE_PRIVATE, and commit writes at
        // once, so an onCreate right after sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_data", 0).edit().putBoolean("is_agree", true).commit();
    }

    /** A launch after consent: App starts the SDKs. */
    protected static void laterLaunch() {
        storeConsent();
        // Reruns onCreate on the already created application, this time with consent stored.
        RuntimeEnvironment.getApplication().onCreate();
    }

    protected static boolean isMain(Intent intent) {
        // A null intent means nothing was started and counts as false.
        return intent != null && intent.getComponent().getClassName().equals(UnityPlayerActivityImpl.class.getName());
    }

    protected static UnityPlayerActivityImpl startMain() {
        return Robolectric.buildActivity(UnityPlayerActivityImpl.class).setup().get();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms looper time plus 10 ms real sleep, so about 10 s of each
        // before the assert fails. The sleep gives the server and HTTP threads real time, and
        // idleFor fires the delayed main-thread posts.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static List<String> unityMessages() {
        return logs("Unity");
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
