/*
 * Registers three withdrawal handlers on the server and keeps each account's withdrawals in
 * memory; pay checks the account, tier and one-a-day limit while holding the account's lock, takes
 * the tier's yuan times the rate in coins, appends a record and answers with refusal 8008 even
 * when it succeeds, and history returns those records newest first.
 */
package walker.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static walker.backend.BackendServer.json;

/**
 * Withdrawals: the tiers with the account's rate and coins, and the requests. Paying out is the
 * billing service's work, which is not here: a request takes the coins and is recorded under
 * review (status 2), and nothing ever pays it.
 */
public class WithdrawEndpoints {

    /** The tiers in yuan; the first is for newcomers, usable once. */
    static final String[] TIERS = {"0.3", "1", "5", "10", "30", "50"};
    static final String NEWCOMER_TIER = TIERS[0];

    /** Each account's withdrawals by account id, oldest first: created_at (seconds), payment, status. */
    public final Map<Integer, List<Map<String, Object>>> records = new ConcurrentHashMap<>();

    public static WithdrawEndpoints register(BackendServer server) {
        WithdrawEndpoints withdraw = new WithdrawEndpoints();
        server.add("/api/cash-config", "/api/taskVisitor/cashConfig", withdraw::config);
        server.add("/api/pay", withdraw::pay);
        server.add("/api/pay/history", call -> {
            List<Map<String, Object>> history = new ArrayList<>(withdraw.records(call.account));
            Collections.reverse(history);
            return history;
        });
        return withdraw;
    }

    public List<Map<String, Object>> records(BackendServer.Account account) {
        return records.computeIfAbsent(account.id, id -> Collections.synchronizedList(new ArrayList<>()));
    }

    private boolean usable(BackendServer.Account account, String tier) {
        if (!NEWCOMER_TIER.equals(tier)) return true;
        synchronized (records(account)) {
            return records(account).stream().noneMatch(record -> tier.equals(record.get("payment")));
        }
    }

    private Object config(BackendServer.Call call) {
        List<Object> tiers = new ArrayList<>();
        for (String tier : TIERS) {
            tiers.add(json("name", tier, "is_once", tier.equals(NEWCOMER_TIER) ? 1 : 0,
                    "is_can_cash", usable(call.account, tier) ? 1 : 0));
        }
        List<Object> notices = new ArrayList<>();
        notices.add("提现申请提交后将在1-3个工作日内审核");
        for (Map.Entry<Integer, List<Map<String, Object>>> entry : records.entrySet()) {
            synchronized (entry.getValue()) {
                for (Map<String, Object> record : entry.getValue()) {
                    notices.add("用户" + entry.getKey() + "提现了" + record.get("payment") + "元");
                }
            }
        }
        return json("money", json("rate", BackendServer.RATE, "coins", call.account.coins),
                "cash_list", tiers, "notice", notices.subList(0, Math.min(notices.size(), 6)));
    }

    /** A withdrawal of the tier named by payment; it is recorded under review and answered 8008. */
    private Object pay(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account account = call.account;
        String tier = call.text("payment");
        synchronized (account) {
            if (account.visitor || !Integer.valueOf(1).equals(account.fields.get("status"))) {
                throw new BackendServer.Refusal(8001, "账户不存在或已被封禁");
            }
            if (String.valueOf(account.fields.get("phone")).isEmpty()) throw new BackendServer.Refusal(8002, "未绑定手机号");
            if (String.valueOf(account.fields.get("weixin_id")).isEmpty()) throw new BackendServer.Refusal(8003, "未绑定微信");
            if (!List.of(TIERS).contains(tier) || !usable(account, tier)) throw new BackendServer.Refusal(8004, "无法使用此提现档位");
            long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            synchronized (records(account)) {
                if (records(account).stream().anyMatch(record -> (Long) record.get("created_at") >= today)) {
                    throw new BackendServer.Refusal(8005, "今日已经提现过");
                }
            }
            int price = Math.round(Float.parseFloat(tier) * BackendServer.RATE);
            if (account.coins < price) throw new BackendServer.Refusal(8006, "金币不足");
            account.coins -= price;
            records(account).add(json("created_at", Instant.now().getEpochSecond(), "payment", tier, "status", 2));
            // The first-withdraw task (40) counts the account's withdrawals.
            account.fields.merge("withdraw_count", 1, (a, b) -> (Integer) a + (Integer) b);
        }
        throw new BackendServer.Refusal(8008, "提现申请已提交");
    }
}
