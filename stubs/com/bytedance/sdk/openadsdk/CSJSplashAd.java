package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's splash ad: a plain solid view. It reports show when the view is
 * attached and closes itself after a 3 s countdown.
 */
public class CSJSplashAd {

    private final View mView;
    private SplashAdListener mListener;
    private final Runnable mClose = new Runnable() {
        @Override
        public void run() {
            mListener.onSplashAdClose(CSJSplashAd.this, 1);
        }
    };

    CSJSplashAd(Context context) {
        // Taps on this view never call onSplashAdClick, which the SDK calls when its ad is
        // clicked.
        mView = new View(context);
        mView.setBackgroundColor(0xFFFFB300);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mListener.onSplashAdShow(CSJSplashAd.this);
                v.postDelayed(mClose, 3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mListener = listener;
    }

    public View getSplashView() {
        return mView;
    }

    public MediationManager getMediationManager() {
        return new MediationManager();
    }

    public class MediationManager {
        /** Cancels the countdown. */
        public void destroy() {
            mView.removeCallbacks(mClose);
        }
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
