/* Stand-in for the OneWay ad SDK (mobi.oneway.export): see standin.AdStandIn. */
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    COMPLETED
}
