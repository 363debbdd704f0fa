/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
package mobi.oneway.export.AdListener.feed;

public interface OWFeedAdEventListener {
    void onExposured();

    void onClicked();
}
