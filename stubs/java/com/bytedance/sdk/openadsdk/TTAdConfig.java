/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
 * here: only what the ad union calls. A load answers with a filled full-screen video on the main
 * looper; a shown video reports shown, video complete, then closed.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
