package walker.backend;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static walker.backend.BackendServer.json;

/**
 * The account: SMS codes, phone and WeChat login and binding, feedback, invite codes, the
 * double-coins switch and account deletion.
 * The SMS gateway can't be had: each code sent is printed (and left in INBOX, the phone's side) and
 * only that code is accepted with the code_sign given with it. Nor can WeChat: an authorisation code
 * is good once and stands for the WeChat account signed in on the device that asks (WEIXIN).
 */
public class AccountEndpoints {

    /** The last SMS code each phone number received. */
    public static final Map<String, String> INBOX = new ConcurrentHashMap<>();
    /** The WeChat account (openid) signed in on a device, by device id; "wx_" + device id unless set. */
    public static final Map<String, String> WEIXIN = new ConcurrentHashMap<>();

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** code_sign -> {phone, code} of each code sent and not yet used. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Each WeChat authorisation code used, with the WeChat account it stood for. */
    private final Map<String, String> usedWeixinCodes = new ConcurrentHashMap<>();
    /** What a user was refused for belonging to another (8092/8093), which a force-bind may then take. */
    private final Map<Integer, String> takenPhones = new ConcurrentHashMap<>(), takenWeixins = new ConcurrentHashMap<>();

    private AccountEndpoints(BackendServer server) {
        this.server = server;
    }

    public static void register(BackendServer server) {
        AccountEndpoints a = new AccountEndpoints(server);
        server.add("/api/message/sendV2", a::sendCode);
        server.add("/api/user/login", call -> a.login("phone", a.verifiedPhone(call)));
        server.add("/api/auth/weixin", call -> a.login("weixin_id", a.weixin(call)));
        server.add("/api/user/bound-phone", call -> a.bind(call.user(), "phone", a.verifiedPhone(call), 8092, "该手机号已被其他账号绑定"));
        server.add("/api/user/bound-weixin", call -> a.bind(call.user(), "weixin_id", a.weixin(call), 8093, "该微信已被其他账号绑定"));
        server.add("/api/user/force-bound-phone", call -> a.forceBind(call.user(), "phone", call.text("phone")));
        server.add("/api/user/force-bound-weixin", call -> a.forceBind(call.user(), "weixin_id",
                a.usedWeixinCodes.getOrDefault(call.text("weixin_id"), "")));
        server.add("/api/feedback/create", AccountEndpoints::feedback);
        server.add("/api/send-inviter-code", a::inviterCode);
        server.add("/api/user/adsSwitch", "/api/taskVisitor/adsSwitch", call -> {
            int open = call.number("is_open_ads");
            if (open != 0 && open != 1) throw new BackendServer.Refusal(1, "参数错误 is_open_ads");
            call.account.fields.put("is_open_ads", open);
            return json();
        });
        server.add("/api/user/destroy", call -> {
            BackendServer.Account user = call.user();
            server.users.values().removeIf(account -> account == user);
            return json();
        });
    }

    private Object sendCode(BackendServer.Call call) throws BackendServer.Refusal {
        String phone = call.text("phone");
        if (!phone.matches("1[3-9][0-9]{9}")) throw new BackendServer.Refusal(1003, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000)), sign = UUID.randomUUID().toString();
        codes.put(sign, new String[]{phone, code});
        INBOX.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return json("code_sign", sign);
    }

    /** The phone number of a request whose code is the one sent to it with its code_sign; used once. */
    private String verifiedPhone(BackendServer.Call call) throws BackendServer.Refusal {
        String phone = call.text("phone"), sign = call.text("code_sign");
        String[] sent = codes.get(sign);
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(call.text("code"))) {
            throw new BackendServer.Refusal(1003, "验证码错误");
        }
        codes.remove(sign);
        return phone;
    }

    /** The WeChat account an authorisation code stands for; each code is good once (a force-bind names it again). */
    private String weixin(BackendServer.Call call) throws BackendServer.Refusal {
        String code = call.text("code"), device = call.text("device_id");
        String weixin = WEIXIN.getOrDefault(device, "wx_" + device);
        if (code.isEmpty() || usedWeixinCodes.putIfAbsent(code, weixin) != null) throw new BackendServer.Refusal(1004, "微信授权失败");
        return weixin;
    }

    /** A new token for the user holding the phone or WeChat account, or for a new user given it. */
    private synchronized Object login(String field, String value) {
        String token = UUID.randomUUID().toString().replace("-", "");
        BackendServer.Account user = holder(field, value);
        if (user == null) server.newUser(token).fields.put(field, value);
        else server.users.put(token, user);
        return json("token", token);
    }

    private synchronized Object bind(BackendServer.Account user, String field, String value, int takenCode, String taken)
            throws BackendServer.Refusal {
        BackendServer.Account holder = holder(field, value);
        if (holder != null && holder != user) {
            (field.equals("phone") ? takenPhones : takenWeixins).put(user.id, value);
            throw new BackendServer.Refusal(takenCode, taken);
        }
        user.fields.put(field, value);
        return json();
    }

    /** Takes from its other user what this user was refused (8092/8093) and nothing else. */
    private synchronized Object forceBind(BackendServer.Account user, String field, String value) throws BackendServer.Refusal {
        if (!value.equals((field.equals("phone") ? takenPhones : takenWeixins).remove(user.id))) {
            throw new BackendServer.Refusal(1003, "请先验证后再绑定");
        }
        BackendServer.Account holder = holder(field, value);
        if (holder != null) holder.fields.put(field, "");
        user.fields.put(field, value);
        return json();
    }

    private BackendServer.Account holder(String field, String value) {
        for (BackendServer.Account user : server.users.values()) {
            if (value.equals(user.fields.get(field))) return user;
        }
        return null;
    }

    /** Kept with the account that sent it, under "feedback". */
    @SuppressWarnings("unchecked")
    private static Object feedback(BackendServer.Call call) throws BackendServer.Refusal {
        String content = call.text("content");
        if (content.trim().isEmpty()) throw new BackendServer.Refusal(1003, "反馈内容不能为空");
        ((List<String>) call.account.fields.computeIfAbsent("feedback", k -> new CopyOnWriteArrayList<String>())).add(content);
        return json();
    }

    /** A user's inviter: another user's invitation code, once; kept as "inviter_code". */
    private Object inviterCode(BackendServer.Call call) throws BackendServer.Refusal {
        BackendServer.Account user = call.user();
        String code = call.text("invitation_code").trim();
        synchronized (user) {
            if (!"".equals(user.fields.getOrDefault("inviter_code", ""))) {
                throw new BackendServer.Refusal(1005, "您已经填写过邀请码了");
            }
            for (BackendServer.Account inviter : server.users.values()) {
                if (code.equalsIgnoreCase((String) inviter.fields.get("invitation_code"))) {
                    if (inviter == user) throw new BackendServer.Refusal(1005, "不能填写自己的邀请码");
                    user.fields.put("inviter_code", inviter.fields.get("invitation_code"));
                    return json();
                }
            }
        }
        throw new BackendServer.Refusal(1005, "邀请码不存在");
    }
}
