/*
 * Runs the launch splash screen: it asks for consent once, then tries to show a splash ad before
 * it hands over to UnityPlayerActivityImpl. setData posts a 5-second fallback message on mHandler,
 * fetches system config, stores the reward-ad id and time in DataManager, and loads a splash ad
 * with the returned id. The fallback timer, an empty id, a load or render failure and an ad close
 * all end in toMain. toMain cancels the pending message and starts the main activity at most once,
 * guarded by isFinishing. mIsPaused and mIsAdClosed together hold back the hand-over until
 * onResume if the ad closes while the screen is paused.
 */
package com.ixleria.Stellarium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartPreActivity extends Activity {

    /**
     * Set in onPause and cleared in onResume, so onSplashAdClose can tell whether leaving now is
     * possible.
     */
    private boolean mIsPaused;
    /**
     * Set when the splash ad closes; onResume reads it to run the toMain call that onSplashAdClose
     * skipped while paused.
     */
    private boolean mIsAdClosed;
    /**
     * Message code for the fallback timer. setData and onSplashLoadSuccess post it, and
     * onSplashAdShow, toMain and onDestroy cancel it, so at most one is pending at a time.
     */
    private final int mFinishWhat = 2;
    private final long mFinishDelayMillis = 5000;
    private ImageView mImageView;
    private ViewGroup mAdContainer;
    /**
     * Kept only so onDestroy can release its mediation manager; set on load success.
     */
    private CSJSplashAd mCSJSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_pre);
        mImageView = findViewById(R.id.iv_img);
        mAdContainer = findViewById(R.id.ad_container);
        setImageSize();

        // The dialog shows until the user has agreed once, and network requests, SDK init and ads
        // start only after agreement.
        if (isShowDialog()) {
            showDialog();
        } else {
            setData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // Covers an ad that closed while the activity was paused, for example after the user left
        // it; onSplashAdClose set the flag but did not navigate.
        if (mIsAdClosed) toMain();
    }

    private void setData() {
        // The timer is armed before the request, so a failed request, a null body or a missing ad
        // still reaches the main screen after 5000 ms; that is why onFailure is empty.
        mHandler.sendEmptyMessageDelayed(mFinishWhat, mFinishDelayMillis);

        RequestParams params = new RequestParams();
        params.addParams("uid", DataManager.getInstance().getUid());
        params.addParams("deviceCode", DataManager.getInstance().getDeviceCode());

        HttpUtils.getApiService().system(params.getMap()).enqueue(new Callback<SystemEntity>() {
            @Override
            public void onResponse(@NonNull Call<SystemEntity> call, @NonNull Response<SystemEntity> response) {
                SystemEntity body = response.body();
                // A missing body or data returns without touching DataManager; the pending timer
                // then calls toMain.
                if (body == null || body.getData() == null) return;
                DataManager.getInstance().setAdId(body.getData().getJiliAdId());
                DataManager.getInstance().setAdTime(body.getData().getJiliAdShowTime());
                // The start ad id may be empty; loadAdBefore sends that case straight to the main
                // screen.
                loadAdBefore(body.getData().getStartAppAdId());
            }

            @Override
            public void onFailure(@NonNull Call<SystemEntity> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Only the agree button calls this. The ad SDK is initialised when the reply has code 0 or
     * when the request fails; a null body or a non-zero code skips initialisation.
     */
    private void getInitAd() {
        RequestParams params = new RequestParams();
        HttpUtils.getApiService().initAd(params.getMap()).enqueue(new Callback<InitAdEntity>() {
            @Override
            public void onResponse(@NonNull Call<InitAdEntity> call, @NonNull Response<InitAdEntity> response) {
                InitAdEntity body = response.body();
                if (body == null || body.getCode() != 0) return;

                InitSDKUtils.initAD();
            }

            @Override
            public void onFailure(@NonNull Call<InitAdEntity> call, @NonNull Throwable t) {
                InitSDKUtils.initAD();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage, and with it toMain, runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == mFinishWhat) {
                toMain();
            }
        }
    };

    /**
     * If the SDK is not ready yet, this retries once after 500 ms; loadSplashAD checks readiness
     * again and goes to the main screen if it is still not ready, so there is no further retry.
     */
    private void loadAdBefore(final String adId) {
        if (TextUtils.isEmpty(adId)) {
            toMain();
            return;
        }

        if (TTAdSdk.isSdkReady()) {
            loadSplashAD(adId);
        } else {
            com.blankj.utilcode.util.ViewUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSplashAD(adId);
                }
            }, 500);
        }
    }

    private void loadSplashAD(final String adId) {
        // Needed because the call may come 500 ms later, after the activity has already left.
        if (isFinishing()) {
            return;
        }

        TTAdManager adManager = TTAdSdk.getAdManager();

        if (TextUtils.isEmpty(adId) || !TTAdSdk.isSdkReady() || adManager == null) {
            toMain();
            return;
        }

        final TTAdNative adNative = adManager.createAdNative(this);
        int screenWidth = ScreenUtils.getAppScreenWidth();
        // Image size is given in pixels and express size in dp; for example, 1080 px at density 3
        // gives 360 dp.
        int screenHeight = ScreenUtils.getAppScreenHeight();

        adNative.loadSplashAd(new AdSlot.Builder()
                        .setCodeId(adId)
                        .setImageAcceptedSize(screenWidth, screenHeight)
                        .setExpressViewAcceptedSize(SizeUtils.px2dp(screenWidth), SizeUtils.px2dp(screenHeight))
                        .build(),
                new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashRenderSuccess(final CSJSplashAd ad) {
                        showSplashAd(ad);
                    }

                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                        StartPreActivity.this.mCSJSplashAd = csjSplashAd;
                        mHandler.removeMessages(mFinishWhat);
                        // Once the ad has loaded, the 5-second fallback is replaced with a
                        // 3-second one: if render success and show do not follow within 3 s,
                        // toMain runs.
                        mHandler.sendEmptyMessageDelayed(mFinishWhat, 3000);
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        toMain();
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                        toMain();
                    }
                }, 3500);
    }

    /**
     * Reached from onSplashRenderSuccess. The listener is attached before the view is placed, so
     * the show and close callbacks are in place when the ad appears.
     */
    public void showSplashAd(CSJSplashAd ad) {
        if (isFinishing()) {
            return;
        }

        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                if (StartPreActivity.this.isFinishing()) return;

                // After the ad is on screen the fallback timer is cancelled so it cannot cut the
                // ad short; from then on only the close callback leaves the screen.
                mHandler.removeMessages(mFinishWhat);
                mImageView.setVisibility(View.GONE);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                // The flag is always set; when paused, onResume reads it and does the navigation.
                mIsAdClosed = true;
                if (!mIsPaused) {
                    toMain();
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {

            }
        });
        View view = ad.getSplashView();

        // The view is detached from any earlier parent first, since addView throws if a view
        // already has a parent.
        ViewUtils.removeFromParent(view);

        // Clearing the container keeps exactly one ad view in it.
        mAdContainer.removeAllViews();
        mAdContainer.addView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending timer from calling toMain after the activity is
        // destroyed.
        if (mHandler.hasMessages(mFinishWhat)) {
            mHandler.removeMessages(mFinishWhat);
        }

        if (mCSJSplashAd != null && mCSJSplashAd.getMediationManager() != null) {
            mCSJSplashAd.getMediationManager().destroy();
        }
    }

    /**
     * Several paths can reach this method: the timer, a failure, or a close. Clearing the message
     * and checking isFinishing makes the second and later calls do nothing, so the main activity
     * starts only once.
     */
    private void toMain() {
        if (mHandler.hasMessages(mFinishWhat)) {
            mHandler.removeMessages(mFinishWhat);
        }
        if (isFinishing()) return;

        Intent intent = new Intent(this, UnityPlayerActivityImpl.class);
        startActivity(intent);
        finish();
    }

    private void setImageSize() {
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The image is 52.7% of screen width with height about 1.6186 times width; at 1080 px
        // wide, width is (int) 569.16 = 569 and height is (int) 920.97 = 920.
        int imgWidth = (int) (0.527f * screenWidth);
        layoutParams.width = imgWidth;
        int imgHeight = (int) (1.6185771f * imgWidth);
        layoutParams.height = imgHeight;
        mImageView.setLayoutParams(layoutParams);
    }

    private boolean isShowDialog() {
        SharedPreferences sp = getSharedPreferences("sp_data", MODE_PRIVATE);
        // The key defaults to false, so on first launch, with nothing stored, the dialog is shown.
        return !sp.getBoolean("is_agree", false);
    }

    private void setAgree() {
        SharedPreferences sp = getSharedPreferences("sp_data", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the SDKs below start.
        sp.edit().putBoolean("is_agree", true).commit();
    }

    private Dialog dialog;

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_pre);
        dialog = builder.create();
        // Neither touches outside nor back dismiss it; only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // getWindow is used after show(), once the dialog window and its inflated content exist;
        // the views below are looked up for the same reason.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        TextView tv_agree = dialog.findViewById(R.id.tv_agree);
        TextView tv_not_agree = dialog.findViewById(R.id.tv_not_agree);

        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: consent is saved first, then the SDKs start, and setData comes
                // last so the config request and ads begin only after agreement.
                setAgree();
                dialog.dismiss();

                InitSDKUtils.initUmeng();

                getInitAd();
                InitSDKUtils.initPush();
                InitSDKUtils.initBugly();

                setData();
            }
        });
        tv_not_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the app without saving the flag, so the next launch asks again.
                dialog.dismiss();
                finish();
            }
        });

        dialog.findViewById(R.id.tvUserProtocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The protocol pages open over the dialog, which is still shown when the user
                // comes back.
                Intent intent = new Intent(StartPreActivity.this, ProtocolActivity.class);
                intent.putExtra("url", "http://static.host.example/static/app/about/user.html");
                intent.putExtra("isPush", "0");
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.tvPrivacyProtocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartPreActivity.this, ProtocolActivity.class);
                intent.putExtra("url", "http://static.host.example/static/app/agreement/private.html");
                intent.putExtra("isPush", "0");
                startActivity(intent);
            }
        });
    }
}
