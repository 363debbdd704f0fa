/*
 * Stand-in for the OneWay ad SDK (mobi.oneway.export), an ad service that is not rebuilt here: only
 * what the ad union calls. Loads answer with a filled ad on the main looper; a shown rewarded video
 * reports shown, finished (reward earned), then closed; a feed ad shows the title "广告".
 */
package mobi.oneway.export.AdListener.feed;

public interface OWFeedAdEventListener {
    void onExposured();

    void onClicked();
}
