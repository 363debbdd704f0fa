/*
 * Stand-in for the OneWay ad SDK (mobi.oneway.export), an ad service that is not rebuilt here: only
 * what the ad union calls. Loads answer with a filled ad on the main looper; a shown rewarded video
 * reports shown, finished (reward earned), then closed; a feed ad shows the title "广告".
 */
package mobi.oneway.export.feed;

import android.view.ViewGroup;

import java.util.List;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;

public interface IFeedAd {
    String getIconImage();

    List<String> getImages();

    String getTitle();

    void handleAdEvent(ViewGroup container, OWFeedAdEventListener listener);
}
