/*
 * Hosts the Unity player and exposes public methods that carry requests in from the game. Results
 * go back through UnityPlayer.UnitySendMessage to the object "UnityEntry". The methods cover
 * analytics events, the location-permission flow, reward ads and payment, storing the uid and
 * device code in DataManager, push on/off, and text-to-speech playback. initCompleted must run
 * before any voice method, since it creates the speech engine. Playback state (mMsgList,
 * mCurrentIndex, mSpeechId) is shared by playVoice on the caller's thread and onDone on the
 * engine's thread, both under the activity's lock. Payment results arrive through a receiver
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ixleria.Stellarium;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnityPlayerActivityImpl extends UnityPlayerActivity {

    private PayBroadcastReceiver mReceiver;
    private TextToSpeech mTextToSpeech;

    /**
     * Utterance ID for the segment being spoken; it rises for each segment and each playVoice, and
     * onDone ignores any ID that differs.
     */
    private int mSpeechId;
    /**
     * Index in mMsgList of the current segment; continueVoice speaks from here.
     */
    private int mCurrentIndex;
    private String mData;

    /**
     * Becomes true only after engine init succeeds and the Chinese locale is available; every
     * speech method checks it.
     */
    private boolean mSpeechEnable;
    private List<String> mMsgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        registerPayBroadcastReceiver();
    }

    private View splashView;
    private FrameLayout mAdContainer;
    private ImageView mImageView;

    public void SetSplash() {
        // Overlays the same splash layout used by StartPreActivity on the window's root view.
        FrameLayout rootView = (FrameLayout) findViewById(android.R.id.content).getRootView();
        // Inflate the layout and get the views
        splashView = getLayoutInflater().inflate(R.layout.activity_start_pre, rootView, false);
        mImageView = splashView.findViewById(R.id.iv_img);
        mAdContainer = splashView.findViewById(R.id.ad_container);

        setImageSize();

        // Add the inflated layout to the root view
        rootView.addView(splashView);
    }

    private void setImageSize() {
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Same sizing as the launch screen: 52.7% of screen width, and height 1.6185771 times that
        // width.
        int imgWidth = (int) (0.527f * screenWidth);
        layoutParams.width = imgWidth;
        int imgHeight = (int) (1.6185771f * imgWidth);
        layoutParams.height = imgHeight;
        mImageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy: the receiver is removed, speech is stopped and the engine
        // is shut down.
        unregisterPayBroadcastReceiver();
        if (mTextToSpeech != null) {
            stopSpeech();
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    private void registerPayBroadcastReceiver() {
        mReceiver = new PayBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wx_pay_success");
        // RECEIVER_NOT_EXPORTED means only broadcasts from inside the app reach this receiver.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterPayBroadcastReceiver() {
        if (mReceiver == null) return;
        unregisterReceiver(mReceiver);
    }

    //app打开后获取参数
    public void openUnityApp() {
        // Sends the channel and version first, then the reward-ad time if one is stored.
        setParams();
        jiliAdShowTime();
    }

    private void setParams() {

        // The payload is a query string, for example "app_channel=X&versioncode=12".
        UnityPlayer.UnitySendMessage("UnityEntry", "setParams", "app_channel=" + ChannelUtils.getChannelName() + "&versioncode=" + AppUtils.getAppVersionCode());

    }

    public void viewStarCount() {
        Map<String, Object> map = new HashMap<>();
        map.put("event_type", "click");
        MobclickAgent.onEventObject(this, "viewStarCount", map);
    }

    //点击指南针
    public void clickCompass() {
        Map<String, Object> map = new HashMap<>();
        map.put("event_type", "click");
        MobclickAgent.onEventObject(this, "clickCompassNew", map);
    }

    public void viewStarPeople() {
    }

    //点击搜索
    public void searchCount() {
        Map<String, Object> map = new HashMap<>();
        map.put("event_type", "click");
        MobclickAgent.onEventObject(this, "searchCount", map);
    }

    public void initCompleted() {
        // The location tip is set from the current permission state each time init completes.
        if (hasLocationPermission()) {
            hideLocationPermissionTip();
        } else {
            showLocationPermissionTip();
        }

        //初始化文字转语音
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = mTextToSpeech.setLanguage(Locale.CHINA);
                    // Speech is enabled only when language data is present and supported; Unity
                    // then gets "voiceEnable", otherwise it hears nothing.
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        mSpeechEnable = true;
                        UnityPlayer.UnitySendMessage("UnityEntry", "voiceEnable", "");
                    }
                }
            }
        });

        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onDone(String s) {
                // Each segment and each playVoice gets a new utterance ID; a done for an older one
                // is ignored. This runs on the engine's thread, so it locks as playVoice does. When
                // the last segment finishes, onAudioEnd is sent once; otherwise the next starts.
                synchronized (UnityPlayerActivityImpl.this) {
                    if (!String.valueOf(mSpeechId).equals(s)) return;
                    mSpeechId++;
                    mCurrentIndex++;
                    if (mCurrentIndex == mMsgList.size()) {
                        UnityPlayer.UnitySendMessage("UnityEntry", "onAudioEnd", "");
                    } else {
                        speak();
                    }
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    //权限

    public void clickGetLocationPermissionButton() {
        // Below API 23 permissions are granted at install, so success is reported at once;
        // initCompass uses the same logic.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasLocationPermission()) {
            getLocationPermissionSuccess();
        } else {
            requestLocationPermission();
        }
    }

    public void initCompass() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasLocationPermission()) {
            getLocationPermissionSuccess();
        } else {
            requestLocationPermission();
        }
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse location is enough.
        return isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showLocationPermissionTip();
            // Request code 1 is matched in onRequestPermissionsResult. Results come in the order
            // coarse, then fine.
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, 1);
        }
    }

    private void getLocationPermissionSuccess() {
        UnityPlayer.UnitySendMessage("UnityEntry", "getLocationPermissionSuccess", "");
    }

    private boolean isGranted(String permission) {
        // Always true below API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length != 0) {
                // With two results, either grant counts as success; with one result, only the
                // first is checked. If both are denied and no rationale should be shown for
                // either, the app settings page opens.
                if (grantResults.length > 1
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    hideLocationPermissionTip();
                    getLocationPermissionSuccess();
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        hideLocationPermissionTip();
                        getLocationPermissionSuccess();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                launchAppDetailsSettings();
                            }
                        }
                    }
                }
            }
        }
    }

    private void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Code 1001 is matched in onActivityResult, which starts this activity again when settings
        // returns.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            Intent intent = new Intent(this, UnityPlayerActivityImpl.class);
            startActivity(intent);
        }
    }

    private void showLocationPermissionTip() {
        UnityPlayer.UnitySendMessage("UnityEntry", "showLocationPermissionTip", "");
    }

    private void hideLocationPermissionTip() {
        UnityPlayer.UnitySendMessage("UnityEntry", "hideLocationPermissionTip", "");
    }

    private long mExitTime;

    public void goHome() {
        // A second call within 2500 ms of the first closes the activity; otherwise the time is
        // recorded and a toast is posted with runOnUiThread, whichever thread calls.
        if ((System.currentTimeMillis() - mExitTime) > 2500) {
            mExitTime = System.currentTimeMillis();
            try {
                runOnUiThread(() -> Toast.makeText(UnityPlayerActivityImpl.this, "再按一次退出程序", Toast.LENGTH_SHORT).show());
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            finish();
        }
    }

    public void triggerAdProcess() {
        RewardVideoAd rewardVideoAd = new RewardVideoAd(this);
        rewardVideoAd.setRewardAdListener(new RewardVideoAd.RewardAdListener() {
            @Override
            public void onAdClose(boolean isRewardVerify) {
                // Completion is reported with an empty param whether or not the reward was
                // verified.
                onAdProcessCompleted("");
            }
        });
        // The id is the one StartPreActivity stored from the system config.
        rewardVideoAd.show(DataManager.getInstance().getAdId());
    }

    private void jiliAdShowTime() {
        long adTime = DataManager.getInstance().getAdTime();
        // When getAdTime gives -1, no message is sent.
        if (adTime == -1) return;
        UnityPlayer.UnitySendMessage("UnityEntry", "jiliAdShowTime", String.valueOf(adTime));
    }

    private void onAdProcessCompleted(String param) {
        UnityPlayer.UnitySendMessage("UnityEntry", "onAdProcessCompleted", param);
    }

    public void triggerVipProcess(String json) {
        // Payment starts only if that package is installed; otherwise Unity gets a tip message.
        if (!AppUtils.isAppInstalled(Constants.PackageName.wx)) {
            UnityPlayer.UnitySendMessage("UnityEntry", "showTip", "请安装微信");
            return;
        }
        PayUtils.pay(this, json);
    }

    public void onLogin(String uid) {
        DataManager.getInstance().setUid(uid);
    }

    public void setPush(String isPush) {
        // Only "1" turns push on; any other value, null included, turns it off. The choice is
        // stored under "is_push".
        if ("1".equals(isPush)) {
            SPUtils.getInstance().put("is_push", true);
            PushManager.getInstance().initialize(App.getContext());
            PushManager.getInstance().turnOnPush(App.getContext());
        } else {
            SPUtils.getInstance().put("is_push", false);
            PushManager.getInstance().turnOffPush(App.getContext());
        }
    }

    public void onLogout() {
        // Logout clears the stored uid.
        DataManager.getInstance().setUid(null);
    }

    public void sendUid(String uid) {
        DataManager.getInstance().setUid(uid);
    }

    public void sendDeviceCode(String deviceCode) {
        DataManager.getInstance().setDeviceCode(deviceCode);
    }

    public synchronized void playVoice(String text) {
        // The text is split on the full-width comma "，" and playback restarts at the first
        // segment under a new utterance ID. For example, "A，B，C" gives three segments. Trailing
        // empty pieces are dropped by split, so "A，" gives one.
        if (mTextToSpeech == null || !mSpeechEnable) return;
        subString(text);
        // Raising the ID before speaking makes any late onDone from the interrupted utterance fail
        // the ID check.
        mSpeechId++;
        mCurrentIndex = 0;
        speak();
    }

    public void pauseVoice() {
        stopSpeech();
    }

    public void continueVoice() {
        // Resumes by speaking the current segment again from its start, since stop discards
        // progress inside a segment.
        speak();
    }

    public void stopVoice() {
        stopSpeech();
    }

    private void speak() {
        if (mTextToSpeech == null || !mSpeechEnable || mCurrentIndex >= mMsgList.size()) return;
        // Unity gets the segment text before it is spoken. QUEUE_FLUSH drops anything queued, and
        // the utterance ID is mSpeechId as a string, which onDone compares.
        UnityPlayer.UnitySendMessage("UnityEntry", "settingTips", mMsgList.get(mCurrentIndex));
        mTextToSpeech.speak(mMsgList.get(mCurrentIndex), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(mSpeechId));
    }

    private void subString(String text) {
        // Clearing first means null text leaves an empty list, so speak then does nothing.
        mMsgList.clear();
        if (text == null) return;
        String[] split = text.split("，");
        mMsgList.addAll(Arrays.asList(split));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops mid-speech, speech stops and Unity gets "voicePause";
        // mCurrentIndex is kept so continueVoice can resume.
        if (mTextToSpeech != null && mSpeechEnable && mTextToSpeech.isSpeaking()) {
            stopSpeech();
            UnityPlayer.UnitySendMessage("UnityEntry", "voicePause", "");
        }
    }

    private void stopSpeech() {
        // stop is called only when the engine is speaking.
        if (mTextToSpeech != null && mSpeechEnable && mTextToSpeech.isSpeaking())
            mTextToSpeech.stop();
    }

    public class PayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "ext_data" JSON gives an order number and uid that are checked with isPay. On
            // code 0 Unity gets "onVipProcessCompleted" and the uid is stored; otherwise nothing
            // happens.
            if ("action_wx_pay_success".equals(intent.getAction())) {
                String data = intent.getStringExtra("ext_data");
                Gson gson = new Gson();
                ExtEntity entity = gson.fromJson(data, ExtEntity.class);

                RequestParams params = new RequestParams();
                params.addParams("orderSn", entity.getOrderSn());
                params.addParams("uid", entity.getUid());
                HttpUtils.getApiService().isPay(params.getMap()).enqueue(new Callback<ResultEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultEntity> call, @NonNull Response<ResultEntity> response) {
                        ResultEntity body = response.body();
                        if (body != null && body.getCode() == 0) {
                            UnityPlayer.UnitySendMessage("UnityEntry", "onVipProcessCompleted", "");
                            DataManager.getInstance().setUid(entity.getUid());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultEntity> call, @NonNull Throwable t) {

                    }
                });
            }
        }
    }
}
