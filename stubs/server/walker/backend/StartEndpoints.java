package walker.backend;

import java.util.Map;

/**
 * What the app asks at its start: whether the newcomer red packet (task 15) is still to claim, and
 * the rates of the disturb interstitials.
 */
public class StartEndpoints {

    /** The newcomer red packet's task id (TaskId.NEWER_RED_PACKAGE) and its coins. */
    static final int NEWER_RED_PACKAGE = 15;
    static final int RED_PACKAGE_COINS = 5000;

    /**
     * The chance in percent of each disturb interstitial. Only accounts in double-coins mode
     * (is_open_ads 1), which take more ads for more coins, get them; the others get 0.
     */
    public static volatile int bottomNavigationSwitch = 30, closeInterstitial = 30, backToLauncher = 30;

    public static void register(BackendServer server) {
        server.add("/api/isRedPackageFetched", call -> BackendServer.json("isFetched", fetched(call.account) ? 1 : 0));
        // Claimable once per account.
        server.rewards.put(NEWER_RED_PACKAGE, call -> {
            if (fetched(call.account)) throw new BackendServer.Refusal(2003, "新人红包已领取");
            call.account.fields.put("red_package_fetched", 1);
            return new BackendServer.Grant(RED_PACKAGE_COINS, "", false);
        });
        server.add("/api/ads/walkAdsConfigByAuth", "/api/ads/walkAdsConfig", StartEndpoints::rates);
    }

    static boolean fetched(BackendServer.Account account) {
        return account.fields.containsKey("red_package_fetched");
    }

    private static Map<String, Object> rates(BackendServer.Call call) {
        boolean on = "1".equals(String.valueOf(call.account.fields.get("is_open_ads")));
        return BackendServer.json("bottom_navigation_switch", on ? bottomNavigationSwitch : 0,
                "close_interstitial", on ? closeInterstitial : 0, "back_to_launcher", on ? backToLauncher : 0);
    }
}
