/* Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk): see standin.AdStandIn. */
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
