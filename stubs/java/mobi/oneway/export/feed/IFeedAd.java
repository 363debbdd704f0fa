/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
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
