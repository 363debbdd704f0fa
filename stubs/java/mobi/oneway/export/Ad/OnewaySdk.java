/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
package mobi.oneway.export.Ad;

import android.content.Context;

public final class OnewaySdk {
    private OnewaySdk() {
    }

    public static void configure(Context context, String appId) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
