package walker.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static walker.backend.BackendServer.json;

/**
 * The tasks: the 7-day check-in, the task catalogue and the sport tasks with each status following
 * what the account has done, the day's breakthrough stages, the random coin bubbles, and the claim
 * rules (BackendServer.rewards) of these tasks. State lives in Account.fields; counts of the day are
 * kept as "yyyy-MM-dd:count".
 */
public class TaskEndpoints {

    /** TaskStatus codes. */
    static final int TODO = 0, CAN_GET = 1, DONE = 2, WAITING_TODO = 3;
    /** Coins of the check-in days 1 to 7. */
    static final int[] SIGN_COINS = {10, 20, 30, 40, 50, 60, 100};
    /** The catalogue: id, task type, titles, coins, times a day (0: once for good). */
    static final Object[][] TASKS = {
            {10, 1, "绑定手机号", "绑定手机号即可领取", 300, 0},
            {18, 1, "绑定微信", "绑定微信即可领取", 300, 0},
            {23, 1, "填写邀请码", "填写好友的邀请码", 500, 0},
            {24, 6, "邀请好友", "好友填写你的邀请码后领取", 1000, 0},
            {26, 2, "看视频领金币", "每天可看5次", 100, 5},
            {40, 1, "首次提现", "完成第一次提现", 500, 0},
            {46, 2, "玩游戏", "每天试玩一次小游戏", 200, 1},
            {49, 2, "分享给好友", "每天可分享3次", 100, 3}};
    /** The sport tasks: id, titles, coins, minutes of sport before the claim. */
    static final Object[][] SPORTS = {
            {31, "喝水", "喝一杯水", 50, 5},
            {33, "游泳", "游泳30分钟", 100, 30},
            {34, "仰卧起坐/俯卧撑", "做一组仰卧起坐或俯卧撑", 80, 10},
            {35, "散步", "散步20分钟", 80, 20},
            {36, "跑步", "跑步20分钟", 100, 20}};
    /** Breakthrough stages 1 to 7 (task ids 101 to 107): coins, AdPlacementType, AdVenderType. */
    static final int[][] STAGES = {{50, 3, 2}, {60, 2, 1}, {70, 3, 1}, {80, 2, 2}, {90, 2, 3}, {100, 2, 4}, {300, 2, 1}};
    /** Random coin bubbles, by position 1 to 4; a claimed one comes back after 10 minutes. */
    static final int BUBBLES = 4;
    static final long BUBBLE_BACK_MILLIS = 10 * 60 * 1000;

    public static void register(BackendServer server) {
        server.add("/api/task/get-sign-task-list", "/api/taskVisitor/getSignTaskList", call -> signList(call.account));
        server.add("/api/sign/create", "/api/taskVisitor/signCreate", call -> {
            synchronized (call.account) {
                int coins = sign(call);
                call.account.coins += coins;
                call.account.fields.put("double_coins_13", coins);
                return json();
            }
        });
        server.rewards.put(13, call -> new BackendServer.Grant(sign(call), "", true));
        server.add("/api/task/list", "/api/taskVisitor/list", call -> {
            List<Object> list = new ArrayList<>();
            for (Object[] task : TASKS) {
                int id = (Integer) task[0], daily = (Integer) task[5];
                list.add(json("id", id, "task_type", task[1], "status", status(call, id), "big_title", task[2],
                        "small_title", task[3], "coins", task[4], "is_double", 0, "seconds", 0,
                        "done_count", daily > 0 ? count(call.account, "done_" + id) : 0, "up_count", daily));
            }
            return list;
        });
        server.add("/api/task/sport-list", "/api/taskVisitor/sportList", call -> {
            List<Object> list = new ArrayList<>();
            for (Object[] sport : SPORTS) {
                int id = (Integer) sport[0];
                list.add(json("id", id, "task_type", 2, "status", status(call, id), "big_title", sport[1],
                        "small_title", sport[2], "coins", sport[3], "is_double", 0,
                        "seconds", Math.max(0, secondsLeft(call.account, sport)), "done_count", 0, "up_count", 0));
            }
            return list;
        });
        server.add("/api/task/done", "/api/taskVisitor/done", call -> {
            synchronized (call.account) {
                int id = call.number("task_id");
                if (sport(id) == null) throw new BackendServer.Refusal(3011, "没有这项运动");
                if (status(call, id) != TODO) throw new BackendServer.Refusal(3012, "今天已经做过这项运动了");
                call.account.fields.put("sport_started_" + id, System.currentTimeMillis());
                return json();
            }
        });
        for (Object[] task : TASKS) server.rewards.put((Integer) task[0], TaskEndpoints::claim);
        for (Object[] sport : SPORTS) server.rewards.put((Integer) sport[0], TaskEndpoints::claim);
        server.add("/api/task/stormPass", call -> {
            int passed = passedStages(call.account);
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= STAGES.length; i++) {
                list.add(json("checkPoint", i, "status", i <= passed ? 0 : i == passed + 1 ? 1 : 2, "coins", STAGES[i - 1][0],
                        "taskId", 100 + i, "taskType", 11, "adType", STAGES[i - 1][1], "vendorType", STAGES[i - 1][2]));
            }
            return list;
        });
        for (int i = 1; i <= STAGES.length; i++) {
            int stage = i;
            server.rewards.put(100 + i, call -> {
                if (stage != passedStages(call.account) + 1) throw new BackendServer.Refusal(3020, "只能挑战当前关卡");
                call.account.fields.put("stages", today() + ":" + stage);
                return new BackendServer.Grant(STAGES[stage - 1][0], "", false);
            });
        }
        server.add("/api/task/get-active-coin-list", "/api/taskVisitor/getActiveCoinList", call -> {
            List<Object> list = new ArrayList<>();
            for (int position = 1; position <= BUBBLES; position++) {
                if (!bubbleShown(call.account, position)) continue;
                list.add(json("task_id", 11, "task_type", 3, "coins", bubbleCoins(call.account, position),
                        "position", position, "status", 0, "is_double", 1));
            }
            return list;
        });
        server.rewards.put(11, call -> {
            int position = call.number("position");
            if (position < 1 || position > BUBBLES || !bubbleShown(call.account, position)) {
                throw new BackendServer.Refusal(3030, "金币还没有出现");
            }
            int coins = bubbleCoins(call.account, position);
            call.account.fields.put("bubble_" + position, System.currentTimeMillis());
            return new BackendServer.Grant(coins, "", true);
        });
        // Step coins: the steps sent, priced at the user's step-to-coins rate (steps per coin).
        server.rewards.put(12, call -> {
            int steps = call.number("steps");
            if (steps <= 0) throw new BackendServer.Refusal(3040, "没有可以领取的步数");
            return new BackendServer.Grant((int) Math.floor(steps / BackendServer.STEP_TO_COINS_RATE), "", true);
        });
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** A count of today kept under the key ("yyyy-MM-dd:count"), 0 on another day. */
    static int count(BackendServer.Account account, String key) {
        String value = String.valueOf(account.fields.get(key));
        return value.startsWith(today() + ":") ? Integer.parseInt(value.substring(11)) : 0;
    }

    /** Days signed in the running round: it ends after a missed day or after day 7. */
    static int signedDays(BackendServer.Account account) {
        Object last = account.fields.get("sign_date");
        int days = (Integer) account.fields.getOrDefault("sign_days", 0);
        if (today().equals(last)) return days;
        return LocalDate.now().minusDays(1).toString().equals(last) && days < SIGN_COINS.length ? days : 0;
    }

    static Object signList(BackendServer.Account account) {
        int days = signedDays(account);
        boolean signedToday = today().equals(account.fields.get("sign_date"));
        List<Object> info = new ArrayList<>();
        for (int day = 1; day <= SIGN_COINS.length; day++) {
            // A day may be doubled after its check-in, today's until its double is taken.
            boolean doubled = day > days || signedToday && day == days && account.fields.containsKey("double_coins_13");
            info.add(json("task_id", 13, "task_type", 5, "sign_day", day, "isSign", day <= days ? 1 : 0,
                    "coins", SIGN_COINS[day - 1], "is_double", doubled ? 1 : 0));
        }
        return json("sign_info", info, "sign_days", days, "current_day", signedToday ? days : days + 1);
    }

    /** Checks in today, the day after the last one signed: the coins of that day. */
    static int sign(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account account = call.account;
        if (today().equals(account.fields.get("sign_date"))) throw new BackendServer.Refusal(3001, "今天已经签到过了");
        int day = signedDays(account) + 1;
        if (call.number("sign_day") != day) throw new BackendServer.Refusal(3002, "今天是签到第" + day + "天");
        account.fields.put("sign_days", day);
        account.fields.put("sign_date", today());
        return SIGN_COINS[day - 1];
    }

    static Object[] sport(int id) {
        for (Object[] sport : SPORTS) if ((Integer) sport[0] == id) return sport;
        return null;
    }

    /** Seconds left of a sport started today; none started: below 0. */
    static long secondsLeft(BackendServer.Account account, Object[] sport) {
        Object started = account.fields.get("sport_started_" + sport[0]);
        if (!(started instanceof Long) || !LocalDate.now().equals(Instant.ofEpochMilli((Long) started).atZone(ZoneId.systemDefault()).toLocalDate())) return -1;
        return ((Long) started + (Integer) sport[4] * 60_000L - System.currentTimeMillis() + 999) / 1000;
    }

    /** A task's status from what the account has done. */
    static int status(BackendServer.Call call, int id) {
        BackendServer.Account account = call.account;
        Object[] sport = sport(id);
        if (sport != null) {
            if (today().equals(account.fields.get("sport_claimed_" + id))) return DONE;
            long left = secondsLeft(account, sport);
            return left < 0 ? TODO : left > 0 ? WAITING_TODO : CAN_GET;
        }
        if (id == 24) return invitees(call) > (Integer) account.fields.getOrDefault("invites_claimed", 0) ? CAN_GET : TODO;
        for (Object[] task : TASKS) {
            if ((Integer) task[0] == id && (Integer) task[5] > 0) return count(account, "done_" + id) < (Integer) task[5] ? TODO : DONE;
        }
        if (account.fields.containsKey("claimed_" + id)) return DONE;
        boolean done = id == 10 ? !"".equals(account.fields.getOrDefault("phone", ""))
                : id == 18 ? !"".equals(account.fields.getOrDefault("weixin_id", ""))
                : id == 23 ? !"".equals(account.fields.getOrDefault("inviter_code", ""))
                : id == 40 && account.fields.get("withdraw_count") instanceof Integer && (Integer) account.fields.get("withdraw_count") > 0;
        return done ? CAN_GET : TODO;
    }

    /** Users who entered this account's invitation code. */
    static int invitees(BackendServer.Call call) {
        Object code = call.account.fields.get("invitation_code");
        return (int) call.server.users.values().stream().filter(u -> Objects.equals(code, u.fields.get("inviter_code"))).count();
    }

    /**
     * The claim of a catalogue or sport task: a task of the day while it has times left (its action is
     * the video, the share or the game), any other once it can be claimed.
     */
    static BackendServer.Grant claim(BackendServer.Call call) throws BackendServer.Refusal {
        int id = call.number("task_id");
        BackendServer.Account account = call.account;
        int status = status(call, id);
        Object[] sport = sport(id);
        Object[] task = null;
        for (Object[] t : TASKS) if ((Integer) t[0] == id) task = t;
        boolean daily = task != null && (Integer) task[5] > 0;
        if (daily ? status != TODO : status != CAN_GET) {
            throw new BackendServer.Refusal(3010, status == DONE ? "任务已经完成了" : "任务还没有完成");
        }
        if (sport != null) account.fields.put("sport_claimed_" + id, today());
        else if (daily) account.fields.put("done_" + id, today() + ":" + (count(account, "done_" + id) + 1));
        else if (id == 24) account.fields.merge("invites_claimed", 1, (a, b) -> (Integer) a + (Integer) b);
        else account.fields.put("claimed_" + id, true);
        return new BackendServer.Grant((Integer) (sport != null ? sport[3] : task[4]), "", false);
    }

    static int passedStages(BackendServer.Account account) {
        return count(account, "stages");
    }

    static boolean bubbleShown(BackendServer.Account account, int position) {
        Object claimed = account.fields.get("bubble_" + position);
        return !(claimed instanceof Long) || System.currentTimeMillis() - (Long) claimed >= BUBBLE_BACK_MILLIS;
    }

    /** 10 to 50 coins, drawn anew each time the bubble comes back. */
    static int bubbleCoins(BackendServer.Account account, int position) {
        return 10 * (1 + Math.floorMod(Objects.hash(account.id, position, account.fields.get("bubble_" + position)), 5));
    }
}
