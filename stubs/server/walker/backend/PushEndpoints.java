package walker.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push: /api/reportPushToken keeps the token the app reports for each push brand (1 OPPO, 2 vivo,
 * 4 Huawei) under the account's "push_tokens", user or visitor.
 */
public class PushEndpoints {

    public static void register(BackendServer server) {
        server.add("/api/reportPushToken", call -> {
            int brandType = call.number("brandType");
            String token = call.text("pushToken");
            if (brandType != 1 && brandType != 2 && brandType != 4) throw new BackendServer.Refusal(1, "未知的推送品牌");
            if (token.isEmpty()) throw new BackendServer.Refusal(1, "推送token为空");
            @SuppressWarnings("unchecked")
            Map<Integer, String> tokens = (Map<Integer, String>) call.account.fields
                    .computeIfAbsent("push_tokens", key -> new ConcurrentHashMap<Integer, String>());
            tokens.put(brandType, token);
            return BackendServer.json();
        });
    }
}
