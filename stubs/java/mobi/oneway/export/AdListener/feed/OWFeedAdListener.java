/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
package mobi.oneway.export.AdListener.feed;

import java.util.List;

import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;

public interface OWFeedAdListener {
    void onAdLoad(List<IFeedAd> feedAds);

    void onError(OnewaySdkError error, String message);
}
