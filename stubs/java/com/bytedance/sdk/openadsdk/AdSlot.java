/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
 * here: only what the ad union calls. A load answers with a filled full-screen video on the main
 * looper; a shown video reports shown, video complete, then closed.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
