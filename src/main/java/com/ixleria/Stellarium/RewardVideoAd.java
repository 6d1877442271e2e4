/*
 * Wraps one reward-video load and show for an Activity. show asks the ad SDK's manager for a
 * loader, and the loader calls back onError or onRewardVideoAdLoad. A loaded ad gets an
 * interaction listener and then plays. The reward flag is kept in a field between callbacks:
 * onRewardVerify sets it, and it is read when the ad closes.
 */
package com.ixleria.Stellarium;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Loads a reward video through the ad SDK and shows it once loaded. Every outcome ends in
 * onAdClose, a load error included, so the caller always hears back.
 */
public class RewardVideoAd {

    private final Activity mActivity;
    private RewardAdListener mRewardAdListener;
    /**
     * Stays false until the first onRewardVerify arrives, so an ad closed before any verification
     * reports false.
     */
    private boolean mIsRewardVerify;

    public RewardVideoAd(Activity activity) {
        mActivity = activity;
    }

    public void setRewardAdListener(RewardAdListener listener) {
        mRewardAdListener = listener;
    }

    /**
     * A listener must be set first, since every path ends in a call to it. An adId that fails to
     * load, null included, ends in onError, as RewardAndPayTest shows.
     */
    public void show(String adId) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        // Without a started SDK nothing can load; that is a load error too.
        if (adManager == null) {
            mRewardAdListener.onAdClose(false);
            return;
        }
        // The AdSlot carries only the code id, the adId passed in.
        adManager.createAdNative(mActivity).loadRewardVideoAd(new AdSlot.Builder().setCodeId(adId).build(),
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        mRewardAdListener.onAdClose(false);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        // The listener is attached before showRewardVideoAd, so the reward and
                        // close events of this showing reach it.
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onRewardVerify(boolean rewardVerify) {
                                mIsRewardVerify = rewardVerify;
                            }

                            @Override
                            public void onAdClose() {
                                // Reports whatever onRewardVerify last stored: true only if
                                // verification came before the close.
                                mRewardAdListener.onAdClose(mIsRewardVerify);
                            }
                        });
                        ad.showRewardVideoAd(mActivity);
                    }
                });
    }

    /**
     * The single callback the caller gets. Its flag is true only for a verified reward.
     */
    public interface RewardAdListener {
        void onAdClose(boolean isRewardVerify);
    }
}
