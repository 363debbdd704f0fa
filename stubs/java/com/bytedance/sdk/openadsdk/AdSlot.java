/* Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk): see standin.AdStandIn. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    /**
     * These setters drop their values here, while the SDK's builder keeps them.
     */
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
