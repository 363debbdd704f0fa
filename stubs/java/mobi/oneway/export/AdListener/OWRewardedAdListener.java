/*
 * Stand-in for the OneWay ad SDK (mobi.oneway.export), an ad service that is not rebuilt here: only
 * what the ad union calls. Loads answer with a filled ad on the main looper; a shown rewarded video
 * reports shown, finished (reward earned), then closed; a feed ad shows the title "广告".
 */
package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public interface OWRewardedAdListener {
    void onAdReady();

    void onAdShow(String tag);

    void onAdClick(String tag);

    void onAdClose(String tag, OnewayAdCloseType type);

    void onAdFinish(String tag, OnewayAdCloseType type, String sessionId);

    void onSdkError(OnewaySdkError error, String message);
}
