package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's reward video: it plays at once, verifies the reward and closes.
 */
public class TTRewardVideoAd {

    private RewardAdInteractionListener mListener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Ignores the activity, which the SDK starts its player from.
     */
    public void showRewardVideoAd(Activity activity) {
        mListener.onRewardVerify(true);
        mListener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }
}
