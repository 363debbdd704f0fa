/*
 * Part of the backend stand-in (BackendServer): the daily step match of MatchActivity. Signing up
 * on a day enters the match of the next day in one of two types (1: 1000 steps, 2: 3000 steps) and
 * earns the type's sign-up coins. On the match day the steps the app reports count against the
 * type's target; the day after, the prize pool of the match and type (a prize per entrant) is shared
 * among those who reached it, each claiming a share that day. Then, or once the target is missed,
 * the account may sign up again. Days follow clock.
 */
package walker.backend;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static walker.backend.BackendServer.json;

public class MatchEndpoints {

    /** Per type (1, 2): the step target, the sign-up coins and the prize each entrant adds to the pool. */
    static final int[] TARGET = {0, 1000, 3000}, SIGN_UP_COINS = {0, 10, 20}, PRIZE = {0, 100, 300};
    /** The statuses of the app's MatchActivity. */
    static final int UNJOIN = 0, JOIN = 1, MATCHING = 2, REPORTED = 3, WAITING_FETCH = 4, COMPLETED = 5, UNCOMPLETED = 6;

    /** The stand-in's notion of today; a test may move it. */
    public static volatile Clock clock = Clock.systemDefaultZone();

    /** One sign-up: its account, day and type, the most steps reported on the match day, coins claimed. */
    static class Entry {
        final BackendServer.Account account;
        final LocalDate day;
        final int type;
        int steps;
        Integer claimed;

        Entry(BackendServer.Account account, LocalDate day, int type) {
            this.account = account;
            this.day = day;
            this.type = type;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public static MatchEndpoints register(BackendServer server) {
        MatchEndpoints match = new MatchEndpoints();
        server.add("/api/user/challenge", "/api/taskVisitor/challenge", match::info);
        server.add("/api/user/signUpChallenge", match::signUp);
        server.add("/api/user/fetchChallengeCoins", match::fetchCoins);
        server.add("/api/user/challengeList", match::records);
        // The reported steps are dated by this clock and count for the account's match of that day.
        BackendServer.Endpoint reportSteps = server.endpoints.get("/api/user/reportSteps");
        server.add("/api/user/reportSteps", call -> {
            Object answer = reportSteps.answer(call);
            call.account.fields.put("steps_date", today().toString());
            synchronized (match) {
                for (Entry entry : match.entries) if (entry.account == call.account) match.steps(entry);
            }
            return answer;
        });
        return match;
    }

    static LocalDate today() {
        return LocalDate.now(clock);
    }

    private synchronized Object info(BackendServer.Call call) {
        Entry entry = latest(call.account);
        int status = entry == null ? UNJOIN : status(entry);
        // The match the account is in until it is settled, else the one open for sign-up today.
        LocalDate day = status >= JOIN && status <= WAITING_FETCH ? entry.day : today();
        return json("signUpCoinsTypeOne", SIGN_UP_COINS[1], "successCoinsTypeOne", PRIZE[1],
                "signUpCoinsTypeTwo", SIGN_UP_COINS[2], "successCoinsTypeTwo", PRIZE[2],
                "status", status, "type", entry == null ? 0 : entry.type, "period", period(day),
                "totalCoins", pool(day, 1) + pool(day, 2), "userCount", entrants(day, 1) + entrants(day, 2));
    }

    private synchronized Object signUp(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account user = call.user();
        int type = call.number("type");
        if (type != 1 && type != 2) throw new BackendServer.Refusal(1, "没有这种挑战赛");
        Entry last = latest(user);
        int status = last == null ? UNJOIN : status(last);
        if (status != UNJOIN && status != COMPLETED && status != UNCOMPLETED) {
            throw new BackendServer.Refusal(3001, "本期挑战还没有结束");
        }
        entries.add(new Entry(user, today(), type));
        return grant(user, SIGN_UP_COINS[type]);
    }

    private synchronized Object fetchCoins(BackendServer.Call call) throws BackendServer.Refusal {
        Entry entry = latest(call.user());
        if (entry == null || status(entry) != WAITING_FETCH) throw new BackendServer.Refusal(3002, "没有可以领取的金币");
        entry.claimed = pool(entry.day, entry.type) / reached(entry.day, entry.type);
        return grant(entry.account, entry.claimed);
    }

    private synchronized Object records(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account user = call.user();
        List<Object> list = new ArrayList<>();
        int total = 0, mostCoins = 0, mostSteps = 0;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.account != user) continue;
            int coins = entry.claimed == null ? 0 : entry.claimed, steps = steps(entry);
            list.add(json("period", period(entry.day), "totalCoins", pool(entry.day, entry.type),
                    "totalUserCount", entrants(entry.day, entry.type), "coins", coins,
                    "status", steps >= TARGET[entry.type] ? 0 : 1));
            total += coins;
            mostCoins = Math.max(mostCoins, coins);
            mostSteps = Math.max(mostSteps, steps);
        }
        return json("list", list, "totalCoinCount", total, "signUpCount", list.size(),
                "mostHighCoins", mostCoins, "mostHighSteps", mostSteps);
    }

    /** Sign-up day D: 1; match day D+1: 2, or 3 once the target is reached; D+2: 4, 5 once claimed, or 6. */
    private int status(Entry entry) {
        long days = ChronoUnit.DAYS.between(entry.day, today());
        boolean reached = days > 0 && steps(entry) >= TARGET[entry.type];
        if (days <= 0) return JOIN;
        if (days == 1) return reached ? REPORTED : MATCHING;
        if (days == 2) return !reached ? UNCOMPLETED : entry.claimed == null ? WAITING_FETCH : COMPLETED;
        return UNJOIN;
    }

    /** The most steps reported on the entry's match day, kept once that day is over. */
    private int steps(Entry entry) {
        Map<String, Object> fields = entry.account.fields;
        if (entry.day.plusDays(1).toString().equals(fields.get("steps_date"))) {
            entry.steps = Math.max(entry.steps, (Integer) fields.get("today_steps"));
        }
        return entry.steps;
    }

    private Entry latest(BackendServer.Account account) {
        for (int i = entries.size() - 1; i >= 0; i--) if (entries.get(i).account == account) return entries.get(i);
        return null;
    }

    private int entrants(LocalDate day, int type) {
        int count = 0;
        for (Entry entry : entries) if (entry.day.equals(day) && entry.type == type) count++;
        return count;
    }

    private int reached(LocalDate day, int type) {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.day.equals(day) && entry.type == type && steps(entry) >= TARGET[type]) count++;
        }
        return count;
    }

    private int pool(LocalDate day, int type) {
        return PRIZE[type] * entrants(day, type);
    }

    /** A match is named by its match day, the day after its sign-up day: "20250102". */
    private static String period(LocalDate signUpDay) {
        return signUpDay.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static Object grant(BackendServer.Account account, int coins) {
        synchronized (account) {
            account.coins += coins;
            return json("coins", account.coins, "incr_coins", coins);
        }
    }
}
