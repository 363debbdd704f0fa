package walker.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import static walker.backend.BackendServer.json;

/**
 * The luck draw: a wheel of eight cells of coins or Huawei phone fragments, a number of draws a
 * day, one more draw for each watched reward video (then a wait before the next video counts), each
 * draw picking a cell at random and crediting it, and the winners ticker from the draws made. An
 * account keeps its part in fields: "prize_date" (yyyy-MM-dd) and "prize_count" (draws left that
 * day), "prize_video_at" (when the last video was granted, in ms), "prize_fragment" (fragments
 * owned, out of 10) and "prize_position" (the cell of its last draw, 1..8).
 */
public class LuckDrawEndpoints {

    public static final int DAILY_DRAWS = 3;
    public static final int FRAGMENTS_FOR_PHONE = 10;
    /** Seconds after a granted video before the next video grants a draw. */
    public static final int VIDEO_INTERVAL = 300;
    /** The wheel in the app's order: type (1 coins, 2 fragments) and amount. */
    static final int[][] CELLS = {{1, 1000}, {2, 1}, {1, 2000}, {2, 1}, {1, 3000}, {2, 2}, {1, 4000}, {2, 1}};
    static final int TASK_LUCK_DRAW = 108, TASK_TYPE_EVERY_DAY = 2;

    /** The newest draws first. */
    private final LinkedList<String> winners = new LinkedList<>();
    private final Random random = new Random();

    public static void register(BackendServer server) {
        LuckDrawEndpoints luckDraw = new LuckDrawEndpoints();
        server.add("/api/task/prizeListByAuth", "/api/task/prizeList", luckDraw::table);
        server.add("/api/task/fetchPrizeByAuth", "/api/task/fetchPrize", luckDraw::draw);
        server.add("/api/task/prizeWatchVideo", luckDraw::watchVideo);
        server.add("/api/task/prizeLamp", call -> {
            synchronized (luckDraw.winners) {
                return new ArrayList<>(luckDraw.winners);
            }
        });
    }

    private Object table(BackendServer.Call call) {
        BackendServer.Account account = call.account;
        synchronized (account) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < CELLS.length; i++) {
                boolean coins = CELLS[i][0] == 1;
                list.add(json("position", i + 1, "coins", coins ? CELLS[i][1] : 0, "fragment", coins ? "0" : "" + CELLS[i][1],
                        "taskId", TASK_LUCK_DRAW, "taskType", TASK_TYPE_EVERY_DAY, "type", CELLS[i][0]));
            }
            return json("list", list, "lotteryCount", drawsLeft(account), "seconds", videoWait(account),
                    "fragment", "" + fragments(account));
        }
    }

    /** Picks a cell (a coins cell once all fragments are owned), credits it and takes a draw. */
    private Object draw(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account account = call.account;
        synchronized (account) {
            int left = drawsLeft(account);
            if (left <= 0) throw new BackendServer.Refusal(3001, "今日抽奖次数已用完");
            List<Integer> cells = new ArrayList<>();
            for (int i = 0; i < CELLS.length; i++) {
                if (CELLS[i][0] == 1 || fragments(account) < FRAGMENTS_FOR_PHONE) cells.add(i);
            }
            int cell = cells.get(random.nextInt(cells.size())), amount = CELLS[cell][1];
            account.fields.put("prize_count", left - 1);
            account.fields.put("prize_position", cell + 1);
            String prize;
            Object answer;
            if (CELLS[cell][0] == 1) {
                account.coins += amount;
                prize = "金币" + amount;
                answer = json("type", 1, "position", cell + 1, "coins", account.coins, "incrCoins", amount);
            } else {
                account.fields.put("prize_fragment", Math.min(FRAGMENTS_FOR_PHONE, fragments(account) + amount));
                prize = "华为手机碎片X" + amount;
                answer = json("type", 2, "position", cell + 1, "incrFragment", "" + amount);
            }
            synchronized (winners) {
                winners.addFirst("恭喜 " + account.fields.get("nickname") + " 抽中" + prize);
                if (winners.size() > 20) winners.removeLast();
            }
            return answer;
        }
    }

    /** A watched video grants one draw, unless the wait after the last granted one runs. */
    private Object watchVideo(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account account = call.account;
        synchronized (account) {
            if (videoWait(account) > 0) throw new BackendServer.Refusal(3002, "抽奖倒计时中");
            account.fields.put("prize_count", drawsLeft(account) + 1);
            account.fields.put("prize_video_at", System.currentTimeMillis());
            return json();
        }
    }

    /** Draws left today; a new day starts with DAILY_DRAWS. */
    private static int drawsLeft(BackendServer.Account account) {
        String today = LocalDate.now().toString();
        if (!today.equals(account.fields.get("prize_date"))) {
            account.fields.put("prize_date", today);
            account.fields.put("prize_count", DAILY_DRAWS);
        }
        return (Integer) account.fields.get("prize_count");
    }

    private static int videoWait(BackendServer.Account account) {
        long at = (Long) account.fields.getOrDefault("prize_video_at", 0L);
        return (int) Math.max(0, (at + VIDEO_INTERVAL * 1000L - System.currentTimeMillis() + 999) / 1000);
    }

    private static int fragments(BackendServer.Account account) {
        return (Integer) account.fields.getOrDefault("prize_fragment", 0);
    }
}
