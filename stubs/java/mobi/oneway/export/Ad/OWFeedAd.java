/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
package mobi.oneway.export.Ad;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.feed.IFeedAd;
import standin.AdStandIn;

public class OWFeedAd {

    public OWFeedAd(Context context, String placementId) {
    }

    /** Answers one feed ad with no images, titled "广告". */
    public void load(OWFeedAdListener listener) {
        IFeedAd ad = new IFeedAd() {
            @Override
            public String getIconImage() {
                return "";
            }

            @Override
            public List<String> getImages() {
                return Collections.emptyList();
            }

            @Override
            public String getTitle() {
                return "广告";
            }

            @Override
            public void handleAdEvent(ViewGroup container, OWFeedAdEventListener eventListener) {
                // Only exposure is reported; the container is not watched for clicks, so onClicked
                // never fires in this stub.
                AdStandIn.post(eventListener::onExposured);
            }
        };
        AdStandIn.post(() -> listener.onAdLoad(Collections.singletonList(ad)));
    }
}
