package walker.backend;

/**
 * The app's own release: /api/upgrade tells the app whether the latest release is newer than the
 * version it sends.
 */
public class AppEndpoints {

    /** The latest release, its notes and where to download it. */
    public volatile String latestVersion = "2.0.1";
    public volatile String notes = "";
    public volatile String url = "";

    public static AppEndpoints register(BackendServer server) {
        AppEndpoints app = new AppEndpoints();
        server.add("/api/upgrade", call -> BackendServer.json(
                "upgrade", newer(app.latestVersion, call.text("version")) ? 1 : 0,
                "version", app.latestVersion, "desc", app.notes, "url", app.url));
        return app;
    }

    /** Whether version a is newer than b, compared number by number ("2.0.10" is newer than "2.0.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
