/*
 * Stand-in for the OneWay ad SDK (mobi.oneway.export), an ad service that is not rebuilt here: only
 * what the ad union calls. Loads answer with a filled ad on the main looper; a shown rewarded video
 * reports shown, finished (reward earned), then closed; a feed ad shows the title "广告".
 */
package mobi.oneway.export.AdListener.feed;

import java.util.List;

import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;

public interface OWFeedAdListener {
    void onAdLoad(List<IFeedAd> feedAds);

    void onError(OnewaySdkError error, String message);
}
