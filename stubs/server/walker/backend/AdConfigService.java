/*
 * Stand-in for the ad maker's ad-config service, which cannot be reached from here (HBAdConfigManager
 * downloads the app's ad config from it). GET /adunion/config?adId=ID answers, as plain JSON, the
 * config of the app's ad id: ads on, each vendor's app id, and every placement the app uses (channel
 * suffixes included) with the vendors' ads to try in order. Any other ad id gets 404.
 */
package walker.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AdConfigService {

    /** The app's ad id (Constants.adId). */
    static final String AD_ID = "19";
    /** AdPlacementType ids. */
    static final int SPLASH = 1, REWARD_VIDEO = 2, INTERSTITIAL = 3, EXPRESS = 4;
    /** AdVenderType ids. */
    static final int TT = 1, QQ = 2, ONEWAY = 3, TUIYA = 4;
    static final String[] VENDOR_NAMES = {"", "tt", "qq", "oneway", "tuiya"};
    /** Placements that take the channel's suffix (Constants), besides their plain name. */
    static final String[] CHANNEL_SUFFIXES = {"", "_oppo", "_huawei", "_toutiao"};

    private AdConfigService() {
    }

    static void register(HttpServer http) {
        http.createContext("/adunion/config", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean known = ("adId=" + AD_ID).equals(query);
            byte[] body = (known ? BackendServer.json(config()) : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    static Map<String, Object> config() {
        List<Object> placements = new ArrayList<>();
        for (String suffix : CHANNEL_SUFFIXES) {
            placements.add(placement(SPLASH, "splash" + suffix, TUIYA, QQ));
            placements.add(placement(REWARD_VIDEO, "reward_video" + suffix, ONEWAY, QQ));
            placements.add(placement(REWARD_VIDEO, "sport_reward_video" + suffix, ONEWAY, QQ));
            for (String name : new String[]{"bottom_navigation_switch", "check_in_interstitial", "sport_interstitial", "step_withdraw"}) {
                placements.add(placement(INTERSTITIAL, name + suffix, QQ, TUIYA));
            }
            for (String name : new String[]{"home_bottom", "check_in_express", "get_coins"}) {
                placements.add(placement(EXPRESS, name + suffix, QQ, ONEWAY));
            }
        }
        placements.add(placement(INTERSTITIAL, "back_to_launcher", QQ, TUIYA));
        placements.add(placement(INTERSTITIAL, "close_interstitial", QQ, TUIYA));
        for (String name : new String[]{"earn_bottom", "luck_draw_bottom", "me_bottom", "match_bottom"}) {
            placements.add(placement(EXPRESS, name, QQ, ONEWAY));
        }
        // This build's ByteDance loader serves full-screen video only, so its placements fall back to QQ.
        placements.add(placement(INTERSTITIAL, "breakthrough_interstitial_tt", TT, QQ));
        placements.add(placement(INTERSTITIAL, "breakthrough_interstitial_qq", QQ));
        placements.add(placement(REWARD_VIDEO, "breakthrough_reward_video_tt", TT, QQ));
        placements.add(placement(REWARD_VIDEO, "breakthrough_reward_video_qq", QQ));
        placements.add(placement(REWARD_VIDEO, "breakthrough_reward_video_oneway", ONEWAY));
        return BackendServer.json("adEnable", true, "debug", false,
                "appIds", BackendServer.json("TT", "5000001", "QQ", "1100000001", "ONEWAY", "ow0000001", "TUIYA", "ty0000001"),
                "placements", placements);
    }

    /**
     * A placement whose vendors are tried in the given order: the first has the highest weight. A
     * vendor that showed an interstitial on the placement in the last 30 s is tried last.
     */
    static Map<String, Object> placement(int type, String name, int... vendors) {
        List<Object> adInfos = new ArrayList<>();
        for (int i = 0; i < vendors.length; i++) {
            int vendor = vendors[i];
            // A TuiYa splash slot is a number.
            String adId = vendor == TUIYA && type == SPLASH ? "1001" : VENDOR_NAMES[vendor] + "_" + name;
            adInfos.add(BackendServer.json("adId", adId, "adVendorType", vendor, "adVendorTypeName", VENDOR_NAMES[vendor],
                    "adRequestInterval", type == INTERSTITIAL ? 30 : 0, "adExpireTime", 1800, "adSortWeight", vendors.length - i));
        }
        return BackendServer.json("adPlacementType", type, "adPlacement", name, "adInfos", adInfos);
    }
}
