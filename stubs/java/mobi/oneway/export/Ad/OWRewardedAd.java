/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import standin.AdStandIn;

public class OWRewardedAd {
    private final String placementId;
    private final OWRewardedAdListener listener;
    private boolean ready;

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        AdStandIn.post(() -> {
            ready = true;
            listener.onAdReady();
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No video plays and the activity is ignored: each show reports shown, then finished as
     * completed, then closed.
     */
    public void show(Activity activity) {
        ready = false;
        String sessionId = placementId + "-" + System.currentTimeMillis();
        AdStandIn.post(() -> listener.onAdShow(placementId),
                () -> listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, sessionId),
                () -> listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED));
    }

    public void destory() {
        ready = false;
    }
}
