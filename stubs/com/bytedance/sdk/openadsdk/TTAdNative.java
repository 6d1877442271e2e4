package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the ad SDK's loader. A non-empty code id loads at once on the main looper; an empty
 * one fails the load.
 */
public class TTAdNative {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        mContext = context;
    }

    /**
     * The timeout is ignored, while the SDK fails a load that runs past it.
     */
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSlot.getCodeId())) {
                    listener.onSplashLoadFail(new CSJAdError());
                    return;
                }
                CSJSplashAd ad = new CSJSplashAd(mContext);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSlot.getCodeId())) {
                    listener.onError(-1, "empty code id");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            }
        });
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
