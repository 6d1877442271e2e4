/*
 * Size setters here drop the sizes the SDK's builder stores.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's ad request. Only the code id matters to the stand-in.
 */
public class AdSlot {

    private String mCodeId;

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private final AdSlot mAdSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mAdSlot.mCodeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public AdSlot build() {
            return mAdSlot;
        }
    }
}
