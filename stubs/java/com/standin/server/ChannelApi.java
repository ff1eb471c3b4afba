/*
 * Stand-in for the channel SDK's servers (outside servers, which can't be had): user, login, pay,
 * report, activation, version and log endpoints of sdk.example / pay.example / log.example, the
 * YSDK pay endpoints (https://pay.example/api/ysdk/...) and the splash notice (notice.example),
 * answered from an in-memory store. Orders stay unpaid unless a test's own call (markPaid) pays
 * them, or the YSDK balance a test has set pays them through callback.php.
 *
 * Reply envelope: {"ret":1,"msg":"...","sessionId":"...","info":{...}} or {"ret":1,"msg":"","data":[...]};
 * ret 1 = success, 0 = failure with msg, 100002 = real-name demanded. JSON keys = the model beans' fields.
 * Tests: reset() between tests; requests(action) lists what reached an action (see actionKey()).
 */
package com.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class ChannelApi {

    public static final int RET_OK = 1;
    public static final int RET_FAIL = 0;
    public static final int RET_REAL_NAME = 100002;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    /** Coins per yuan callback.php charges (the app's WG_RATIO). */
    private static final int YSDK_RATIO = 10;

    private static final class Account {
        String uname;
        String pwd;
        String uid;
        String phone;
        boolean generated;
        boolean verified;
        int adult;
        int sex;
        String thirdUserID;
        final Map<Integer, String> giftCodes = new LinkedHashMap<>();
    }

    private static final class Session {
        String id;
        String purpose; // "user", or what its code is for: "login", "getpwd", "bind"
        String phone;
        String uname;
        String code;
        boolean checked;
    }

    private static final class Order {
        String oi;
        String uid;
        String uname;
        int money;
        String productName;
        String roleId;
        String serverId;
        long time;
        boolean paid;
    }

    private static final class Fail {
        final int ret;
        final String msg;

        Fail(int ret, String msg) {
            this.ret = ret;
            this.msg = msg;
        }
    }

    // ---- store (guarded by ChannelApi.class) ----
    private static final Map<String, Account> sAccounts = new LinkedHashMap<>();
    private static final Map<String, Session> sSessions = new LinkedHashMap<>();
    private static final Map<String, String> sSmsCodes = new LinkedHashMap<>();
    private static final Map<String, Order> sOrders = new LinkedHashMap<>();
    private static final Map<String, List<StandInServer.Request>> sRequests = new LinkedHashMap<>();
    private static final Map<String, Fail> sFailNext = new LinkedHashMap<>();
    private static String sCurrentUser;
    private static int sUidSeq;
    private static int sOrderSeq;

    // ---- settings a test can flip ----
    private static String sLoginType;
    private static boolean sRealNameDemanded;
    private static List<String> sRealNameButtons;
    private static String sPayDoWx;
    private static String sPayDoAli;
    private static int sNewsShow;
    private static String sNewsUrl;
    private static String sNoticeText;
    private static int sYsdkBalance;
    private static Map<String, Object> sNewVersion;

    static {
        reset();
    }

    private ChannelApi() {
    }

    /** Called by StandInServer.start(). */
    public static void install(StandInServer server) {
        StandInServer.Handler h = new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request r) throws Exception {
                return dispatch(r);
            }
        };
        server.route("/api/", h);
        server.route("/html/", h);
        server.route("/pay/", h);
        server.route("/Notice/", h);
        server.route("/download/", h);
    }

    // ------------------------------------------------------------------ test controls

    /** Empties the store and puts every setting back to its default. */
    public static synchronized void reset() {
        sAccounts.clear();
        sSessions.clear();
        sSmsCodes.clear();
        sOrders.clear();
        sRequests.clear();
        sFailNext.clear();
        sCurrentUser = null;
        sUidSeq = 10000;
        sOrderSeq = 0;
        sLoginType = "1";
        sRealNameDemanded = false;
        sRealNameButtons = Arrays.asList("btn_autonym", "btn_wait_autonym");
        sPayDoWx = "w_htm";
        sPayDoAli = "w_ym";
        sNewsShow = 0;
        sNewsUrl = "http://sdk.example/html/news.html";
        sNoticeText = "审批文号：标准测试文号 (stand-in)";
        sYsdkBalance = 0;
        sNewVersion = null;
    }

    /** login.php do=login and do=pay answer: "1" = the SDK's own screens, "0" = the third-party (YSDK) branch. */
    public static synchronized void setLoginType(String platform) {
        sLoginType = platform;
    }

    /**
     * When demanded, an account that has not passed setFcm gets ret 100002 with
     * info.is_sm_pop=1 / sm_message / sm_buttons on pay.php op=get_oi and on heartbeat,
     * and fcm=0 on login. Buttons are the AuthenticationNoticeDialog tags (default btn_autonym, btn_wait_autonym).
     */
    public static synchronized void setRealNameDemanded(boolean demanded, String... buttons) {
        sRealNameDemanded = demanded;
        if (buttons != null && buttons.length > 0) {
            sRealNameButtons = Arrays.asList(buttons);
        }
    }

    /** paychange.php answers: pay_do for wx_switch and ali_switch. */
    public static synchronized void setPayDo(String wx, String ali) {
        sPayDoWx = wx;
        sPayDoAli = ali;
    }

    /** user.php do=news answer (show 1 = popup the url). */
    public static synchronized void setNews(int show, String url) {
        sNewsShow = show;
        sNewsUrl = url;
    }

    /** Plain text of notice.example/Notice/init_text. */
    public static synchronized void setNoticeText(String text) {
        sNoticeText = text;
    }

    /** YSDK balance in game coins (query.php "money"); callback.php pays from it. */
    public static synchronized void setYsdkBalance(int coins) {
        sYsdkBalance = coins;
    }

    /** Adds coins to the YSDK balance (what a YSDK recharge would do). */
    public static synchronized void addYsdkBalance(int coins) {
        sYsdkBalance += coins;
    }

    public static synchronized int ysdkBalance() {
        return sYsdkBalance;
    }

    /**
     * Makes version.php offer a newer version (download url on this server); by default it answers
     * the client's own version_code (no update).
     */
    public static synchronized void setNewVersion(int versionCode, String versionName, String content, boolean force) {
        sNewVersion = new LinkedHashMap<>();
        sNewVersion.put("version_code", versionCode);
        sNewVersion.put("version_name", versionName);
        sNewVersion.put("url", "http://sdk.example/download/game-" + versionCode + ".apk");
        sNewVersion.put("content", content);
        sNewVersion.put("force", force ? 1 : 0);
    }

    /** The next request to this action (see actionKey) fails with this ret and msg. */
    public static synchronized void failNext(String action, int ret, String msg) {
        sFailNext.put(action, new Fail(ret, msg));
    }

    /** Makes an account (phone may be null). */
    public static synchronized void addAccount(String uname, String pwd, String phone) {
        Account a = newAccount(uname, pwd);
        a.phone = phone;
    }

    public static synchronized String password(String uname) {
        Account a = sAccounts.get(uname);
        return a == null ? null : a.pwd;
    }

    public static synchronized String phoneOf(String uname) {
        Account a = sAccounts.get(uname);
        return a == null ? null : a.phone;
    }

    public static synchronized boolean isVerified(String uname) {
        Account a = sAccounts.get(uname);
        return a != null && a.verified;
    }

    /** The hash the server hands out as info.p and accepts with login type=2. */
    public static String passwordHash(String pwd) {
        return StandInServer.md5(pwd);
    }

    /** The SMS code last "sent" to this phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return sSmsCodes.get(phone);
    }

    /** Uname of the logged-in user the server knows (last login, cleared by unlogin). */
    public static synchronized String currentUser() {
        return sCurrentUser;
    }

    public static synchronized String lastOrderId() {
        String last = null;
        for (String oi : sOrders.keySet()) {
            last = oi;
        }
        return last;
    }

    public static synchronized boolean isPaid(String orderId) {
        Order o = sOrders.get(orderId);
        return o != null && o.paid;
    }

    /** Marks an order paid (the test plays the payer). */
    public static synchronized void markPaid(String orderId) {
        Order o = sOrders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.paid = true;
    }

    /**
     * Requests an action received, oldest first. Keys: the do= value for user.php
     * ("login", "reg", "news", ...); "login.php/login" and "login.php/pay"; the op= value for pay.php
     * ("get_oi", "Payquery", "w_htm", ...); "paychange/wx_switch" and "paychange/ali_switch";
     * "activate", "emulator", "report", "version", "log"; "ysdk/query", "ysdk/callback"; "notice"; "html".
     */
    public static synchronized List<StandInServer.Request> requests(String action) {
        List<StandInServer.Request> l = sRequests.get(action);
        return l == null ? new ArrayList<StandInServer.Request>() : new ArrayList<>(l);
    }

    // ------------------------------------------------------------------ dispatch

    static String actionKey(StandInServer.Request r) {
        String path = r.path();
        String d = r.param("do");
        if (path.startsWith("/api/user.php")) {
            return d == null ? "user.php" : d;
        }
        if (path.startsWith("/api/login.php")) {
            return "login.php/" + d;
        }
        if (path.startsWith("/api/pay.php")) {
            String op = r.param("op");
            return op == null ? "pay.php" : op;
        }
        if (path.startsWith("/api/paychange.php")) {
            return "paychange/" + d;
        }
        if (path.startsWith("/api/ysdk/query.php")) {
            return "ysdk/query";
        }
        if (path.startsWith("/api/ysdk/callback.php")) {
            return "ysdk/callback";
        }
        if (path.startsWith("/Notice/")) {
            return "notice";
        }
        if (path.startsWith("/html/") || path.startsWith("/pay/") || path.startsWith("/download/")) {
            return "html";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    static synchronized StandInServer.Reply dispatch(StandInServer.Request r) {
        String key = actionKey(r);
        List<StandInServer.Request> l = sRequests.get(key);
        if (l == null) {
            l = new ArrayList<>();
            sRequests.put(key, l);
        }
        l.add(r);
        Fail fail = sFailNext.remove(key);
        if (fail != null) {
            return fail(fail.ret, fail.msg);
        }
        String path = r.path();
        if (path.startsWith("/Notice/")) {
            return StandInServer.Reply.text(sNoticeText);
        }
        if (path.startsWith("/download/")) {
            return StandInServer.Reply.text("stand-in download " + path);
        }
        if (path.startsWith("/html/") || path.startsWith("/pay/")) {
            return StandInServer.Reply.text("<html><body><p>stand-in page " + path + "</p></body></html>");
        }
        if (path.startsWith("/api/user.php")) {
            return user(key, r);
        }
        if (path.startsWith("/api/login.php")) {
            // do=login and do=pay: "1" = the SDK's own screens, "0" = the YSDK branch
            return ok(info("platform", sLoginType));
        }
        if (path.startsWith("/api/pay.php")) {
            return pay(key, r);
        }
        if (path.startsWith("/api/paychange.php")) {
            return ok(info("pay_do", "ali_switch".equals(r.param("do")) ? sPayDoAli : sPayDoWx));
        }
        if (path.startsWith("/api/ysdk/")) {
            return ysdk(key, r);
        }
        if ("activate".equals(key) || "report".equals(key)) {
            return ok(info("success", 1));
        }
        if ("version".equals(key)) {
            if (sNewVersion != null) {
                return ok(new LinkedHashMap<>(sNewVersion));
            }
            Map<String, Object> info = new LinkedHashMap<>();
            int code = 0;
            try {
                code = Integer.parseInt(r.param("version_code"));
            } catch (Exception e) {
                // 0
            }
            info.put("version_code", code);
            info.put("force", 0);
            return ok(info);
        }
        if ("emulator".equals(key) || "log".equals(key)) {
            return ok(null);
        }
        return StandInServer.Reply.status(404, "no stand-in action for " + path);
    }

    // ------------------------------------------------------------------ user.php

    private static StandInServer.Reply user(String d, StandInServer.Request r) {
        switch (d) {
            case "login":
                return login(r);
            case "get_login_phone_code": {
                String phone = r.param("phone");
                if (!isPhone(phone)) {
                    return fail("请输入正确的手机号");
                }
                Session s = sendCode(r, "login", phone, null);
                return okSession(s.id, null);
            }
            case "check_login_phone_code": {
                Session s = findSession(r, "login");
                if (s == null || s.code == null || !s.code.equals(r.param("code"))) {
                    return fail("验证码错误");
                }
                s.code = null;
                Account a = byPhone(s.phone);
                if (a == null) {
                    a = newAccount(freeName("p"), randomText(8));
                    a.phone = s.phone;
                }
                return loggedIn(a);
            }
            case "get_reg_user":
            case "fastreg": {
                Account a = newAccount(freeName("bu"), randomText(8));
                a.generated = true;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("uname", a.uname);
                info.put("pwd", a.pwd);
                return ok(info);
            }
            case "reg": {
                String uname = trim(r.param("uname"));
                String pwd = trim(r.param("pwd"));
                if (uname.length() < 4 || uname.length() > 20) {
                    return fail("账号长度需为4-20位");
                }
                if (pwd.length() < 6 || pwd.length() > 20) {
                    return fail("密码长度需为6-20位");
                }
                Account a = sAccounts.get(uname);
                if (a != null && !a.generated) {
                    return fail("该账号已被注册");
                }
                if (a == null) {
                    a = newAccount(uname, pwd);
                }
                a.pwd = pwd;
                a.generated = false;
                Session s = newSession("user");
                s.uname = uname;
                sCurrentUser = uname;
                return okSession(s.id, info("uname", uname));
            }
            case "getpwd_mobile_code": {
                Account a = sAccounts.get(trim(r.param("uname")));
                if (a == null) {
                    return fail("账号不存在");
                }
                if (a.phone == null) {
                    return fail("该账号未绑定手机号");
                }
                if (!a.phone.equals(r.param("phone"))) {
                    return fail("手机号与账号绑定的手机号不一致");
                }
                Session s = sendCode(r, "getpwd", a.phone, a.uname);
                return okSession(s.id, null);
            }
            case "getpwd_mobile_check": {
                Session s = findSession(r, "getpwd");
                if (s == null || s.code == null || !s.code.equals(r.param("code"))) {
                    return fail("验证码错误");
                }
                s.checked = true;
                return okSession(s.id, null);
            }
            case "getpwd_set": {
                // new password after getpwd_mobile_check (uname, pwd, phpsessid)
                String uname = trim(r.param("uname"));
                Session s = findSession(r, "getpwd");
                if (s == null || !s.checked || !uname.equals(s.uname)) {
                    return fail("请先验证手机号");
                }
                String pwd = trim(r.param("pwd"));
                if (pwd.length() < 6 || pwd.length() > 20) {
                    return fail("密码长度需为6-20位");
                }
                sAccounts.get(uname).pwd = pwd;
                s.checked = false;
                return ok(null);
            }
            case "password": {
                Account a = sAccounts.get(trim(r.param("uname")));
                if (a == null) {
                    return fail("账号不存在");
                }
                if (!passwordMatches(a, r.param("pwd"))) {
                    return fail("原密码错误");
                }
                String newpwd = trim(r.param("newpwd"));
                if (newpwd.length() < 6 || newpwd.length() > 20) {
                    return fail("密码长度需为6-20位");
                }
                a.pwd = newpwd;
                return ok(null);
            }
            case "bind_phone_code": {
                Account a = user(r);
                if (a == null) {
                    return fail("请先登录");
                }
                String phone = r.param("phone");
                if (!isPhone(phone)) {
                    return fail("请输入正确的手机号");
                }
                Session s = sendCode(r, "bind", phone, a.uname);
                return okSession(s.id, null);
            }
            case "bind_phone": {
                Session s = findSession(r, "bind");
                if (s == null || s.code == null || !s.code.equals(r.param("code"))) {
                    return fail("验证码错误");
                }
                Account a = sAccounts.get(s.uname);
                a.phone = s.phone;
                s.code = null;
                return ok(null);
            }
            case "setFcm": {
                Account a = user(r);
                if (a == null) {
                    return fail("请先登录");
                }
                String idcard = trim(r.param("idcard"));
                String name = trim(r.param("truename"));
                if (name.isEmpty()) {
                    return fail("请输入真实姓名");
                }
                if (!idcard.matches("\\d{17}[\\dXx]|\\d{15}")) {
                    return fail("身份证号码格式错误");
                }
                // a 15-digit number has a two-digit year of the 1900s and the sex in its last digit
                boolean old = idcard.length() == 15;
                int year = old ? 1900 + Integer.parseInt(idcard.substring(6, 8)) : Integer.parseInt(idcard.substring(6, 10));
                a.verified = true;
                a.adult = Calendar.getInstance().get(Calendar.YEAR) - year >= 18 ? 1 : 0;
                a.sex = (idcard.charAt(old ? 14 : 16) - '0') % 2 == 1 ? 1 : 2;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("adult", a.adult);
                info.put("sex", a.sex);
                return ok(info);
            }
            case "heartbeat": {
                Account a = user(r);
                if (a != null && sRealNameDemanded && !a.verified) {
                    Map<String, Object> info = realNameInfo();
                    info.put("use_heart", 1);
                    return reply(RET_REAL_NAME, "请先完成实名认证", null, info, null);
                }
                Map<String, Object> info = info("is_sm_pop", 0);
                info.put("use_heart", 1);
                return ok(info);
            }
            case "kf": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("kft", "400-000-0000");
                info.put("kfq", "123456789");
                info.put("kfq_url", "http://sdk.example/html/kfq.html");
                info.put("pyq_url", "0");
                info.put("contactURL", "http://sdk.example/html/contact.html");
                return ok(info);
            }
            case "gamecode":
                return reply(RET_OK, "", null, null, gifts(user(r)));
            case "get_gamecode":
                return claimGift(user(r), r.param("giftbag_id"));
            case "get_gg": {
                List<Object> data = new ArrayList<>();
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("title", "开服公告");
                n.put("content", "欢迎来到游戏（测试公告）");
                n.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                data.add(n);
                return reply(RET_OK, "", null, null, data);
            }
            case "get_yb_list":
                return payRecords(user(r), r.param("date"));
            case "pmd":
                return ok(info("title", "充值活动进行中（测试公告）"));
            case "news": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("show", sNewsShow);
                info.put("url", sNewsUrl);
                return ok(info);
            }
            case "unlogin":
                sCurrentUser = null;
                return ok(null);
            case "extLogin":
                return extLogin(r);
            case "loginInitConfig":
                return ok(null);
            default:
                return fail("unknown do=" + d);
        }
    }

    private static StandInServer.Reply login(StandInServer.Request r) {
        String uname = trim(r.param("uname"));
        Account a = sAccounts.get(uname);
        if (a == null) {
            return fail("账号不存在");
        }
        String pwd = r.param("pwd") == null ? "" : r.param("pwd");
        boolean ok = "2".equals(r.param("type")) ? StandInServer.md5(a.pwd).equalsIgnoreCase(pwd) : a.pwd.equals(pwd);
        if (!ok) {
            return fail("密码错误");
        }
        a.generated = false;
        return loggedIn(a);
    }

    private static StandInServer.Reply loggedIn(Account a) {
        Session s = newSession("user");
        s.uname = a.uname;
        sCurrentUser = a.uname;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", a.uid);
        info.put("uname", a.uname);
        info.put("p", StandInServer.md5(a.pwd));
        info.put("fcm", a.verified || !sRealNameDemanded ? 1 : 0);
        info.put("adult", a.verified ? a.adult : 0);
        info.put("bindPhone", a.phone != null ? 1 : 0);
        return okSession(s.id, info);
    }

    private static StandInServer.Reply extLogin(StandInServer.Request r) {
        String openid = null;
        String accountType = "";
        try {
            Map<?, ?> ext = GSON.fromJson(r.param("extension"), Map.class);
            openid = ext == null || ext.get("openid") == null ? null : String.valueOf(ext.get("openid"));
            accountType = ext == null || ext.get("accountType") == null ? "" : String.valueOf(ext.get("accountType"));
        } catch (Exception e) {
            // refused below
        }
        if (openid == null || openid.isEmpty()) {
            return fail("extension 参数错误");
        }
        String uname = (accountType.startsWith("2") ? "wx_" : "qq_") + openid;
        Account a = sAccounts.get(uname);
        if (a == null) {
            a = newAccount(uname, randomText(12));
            a.thirdUserID = openid;
        }
        Session s = newSession("user");
        s.uname = uname;
        sCurrentUser = uname;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userID", a.uid);
        info.put("username", a.uname);
        info.put("token", s.id);
        info.put("sessionId", s.id);
        info.put("thirdUserID", a.thirdUserID);
        info.put("fcm", a.verified || !sRealNameDemanded ? 1 : 0);
        info.put("bindPhone", a.phone != null ? 1 : 0);
        return okSession(s.id, info);
    }

    private static List<Object> gifts(Account a) {
        boolean payer = false;
        if (a != null) {
            for (Order o : sOrders.values()) {
                payer |= o.paid && a.uname.equals(o.uname);
            }
        }
        List<Object> data = new ArrayList<>();
        data.add(gift(a, 1, "新手礼包", "金币x1000，体力x50", 1));
        data.add(gift(a, 2, "首充礼包", "首次充值后可领：钻石x100", payer ? 1 : 0));
        return data;
    }

    private static Map<String, Object> gift(Account a, int hd, String name, String content, int reachable) {
        String code = a == null ? null : a.giftCodes.get(hd);
        int claimed = 0;
        for (Account each : sAccounts.values()) {
            claimed += each.giftCodes.containsKey(hd) ? 1 : 0;
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("hd", hd);
        g.put("name", name);
        g.put("content", content);
        g.put("e_date", "2099-12-31");
        g.put("had", code != null ? 1 : 0);
        g.put("total", 1000);
        g.put("num", 1000 - claimed);
        g.put("usage", "在游戏内 设置-兑换码 中输入礼包码");
        g.put("code", code == null ? "" : code);
        g.put("reachable", reachable);
        return g;
    }

    private static StandInServer.Reply claimGift(Account a, String id) {
        if (a == null) {
            return fail("请先登录");
        }
        int hd;
        try {
            hd = Integer.parseInt(id);
        } catch (Exception e) {
            return fail("礼包不存在");
        }
        for (Object o : gifts(a)) {
            Map<?, ?> g = (Map<?, ?>) o;
            if (((Integer) g.get("hd")) == hd) {
                if (((Integer) g.get("had")) == 1) {
                    return fail("您已领取过该礼包");
                }
                if (((Integer) g.get("reachable")) != 1) {
                    return fail("未达到领取条件");
                }
                String code = "GIFT" + hd + randomDigits(8);
                a.giftCodes.put(hd, code);
                return ok(info("code", code));
            }
        }
        return fail("礼包不存在");
    }

    private static StandInServer.Reply payRecords(Account a, String date) {
        if (a == null) {
            return fail("请先登录");
        }
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        if (date != null && date.matches("\\d{4}-\\d{1,2}")) {
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(5));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Object> data = new ArrayList<>();
        int all = 0;
        for (Order o : sOrders.values()) {
            c.setTimeInMillis(o.time);
            if (o.paid && a.uname.equals(o.uname) && c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("prdN", o.productName);
                d.put("date", fmt.format(new Date(o.time)));
                d.put("oiM", String.valueOf(o.money));
                data.add(d);
                all += o.money;
            }
        }
        Map<String, Object> m = envelope(RET_OK, "");
        m.put("date", year + "-" + month);
        m.put("allM", String.valueOf(all));
        m.put("data", data);
        return StandInServer.Reply.json(GSON.toJson(m));
    }

    // ------------------------------------------------------------------ pay.php

    private static StandInServer.Reply pay(String op, StandInServer.Request r) {
        if ("get_oi".equals(op)) {
            Account a = sAccounts.get(trim(r.param("urN")));
            if (a == null) {
                return fail("用户未登录");
            }
            if (sRealNameDemanded && !a.verified) {
                return reply(RET_REAL_NAME, "根据国家规定，充值前需完成实名认证", null, realNameInfo(), null);
            }
            int money;
            try {
                money = Integer.parseInt(r.param("oiM"));
            } catch (Exception e) {
                return fail("金额错误");
            }
            Order o = new Order();
            o.oi = "SO" + System.currentTimeMillis() + String.format(Locale.US, "%04d", ++sOrderSeq);
            o.uid = a.uid;
            o.uname = a.uname;
            o.money = money;
            o.productName = r.param("prdtN");
            o.roleId = r.param("rli");
            o.serverId = r.param("server_id");
            o.time = System.currentTimeMillis();
            sOrders.put(o.oi, o);
            Map<String, Object> discount = new LinkedHashMap<>();
            discount.put("has_discount", 0);
            discount.put("discount_label", "");
            discount.put("after_discount_money", String.valueOf(money));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("oi", o.oi);
            info.put("ntfUrl", "http://pay.example/api/notify.php");
            info.put("discount", discount);
            return ok(info);
        }
        if ("Payquery".equals(op)) {
            Order o = sOrders.get(r.param("oi"));
            if (o == null) {
                return fail("订单不存在");
            }
            return ok(info("success", o.paid ? "1" : "0"));
        }
        // op = a pay_do channel: the pay page / order string for the order
        Order o = sOrders.get(r.param("oi"));
        if (o == null) {
            return fail("订单不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        if ("AliAppOfficial".equals(op) || "iPayNowAliApp".equals(op)) {
            info.put("mll", "out_trade_no=" + o.oi + "&total_amount=" + o.money + "&subject=" + o.productName);
        } else {
            info.put("mll", "http://pay.example/pay/page?op=" + op + "&oi=" + o.oi);
        }
        info.put("now", String.valueOf(System.currentTimeMillis() / 1000));
        info.put("sU", "http://pay.example/pay/success?oi=" + o.oi);
        return ok(info);
    }

    // ------------------------------------------------------------------ YSDK (https)

    private static StandInServer.Reply ysdk(String key, StandInServer.Request r) {
        Map<String, Object> m = envelope(RET_OK, "");
        if ("ysdk/query".equals(key)) {
            m.put("state", 1);
            m.put("money", sYsdkBalance);
            return StandInServer.Reply.json(GSON.toJson(m));
        }
        Order o = sOrders.get(r.param("orderID"));
        if (o == null) {
            m.put("state", 0);
            m.put("msg", "订单不存在");
        } else if (o.paid) {
            m.put("state", 1);
            m.put("msg", "订单已支付");
        } else if (sYsdkBalance < o.money * YSDK_RATIO) {
            m.put("state", 0);
            m.put("msg", "余额不足");
        } else {
            sYsdkBalance -= o.money * YSDK_RATIO;
            o.paid = true;
            m.put("state", 1);
            m.put("msg", "支付成功");
        }
        m.put("money", sYsdkBalance);
        return StandInServer.Reply.json(GSON.toJson(m));
    }

    // ------------------------------------------------------------------ helpers

    private static Account newAccount(String uname, String pwd) {
        Account a = new Account();
        a.uname = uname;
        a.pwd = pwd;
        a.uid = String.valueOf(++sUidSeq);
        sAccounts.put(uname, a);
        return a;
    }

    /** The user a request is about: uname/urN param, else its phpsessid session; null when neither names one. */
    private static Account user(StandInServer.Request r) {
        String uname = r.param("uname");
        if (uname == null || uname.isEmpty()) {
            uname = r.param("urN");
        }
        if (uname != null && sAccounts.containsKey(uname.trim())) {
            return sAccounts.get(uname.trim());
        }
        Session s = sSessions.get(r.param("phpsessid"));
        if (s != null && s.uname != null && sAccounts.containsKey(s.uname)) {
            return sAccounts.get(s.uname);
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account a : sAccounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private static boolean passwordMatches(Account a, String given) {
        if (given == null) {
            return false;
        }
        return a.pwd.equals(given) || (given.length() == 32 && StandInServer.md5(a.pwd).equalsIgnoreCase(given));
    }

    private static Session newSession(String purpose) {
        Session s = new Session();
        s.id = randomText(26).toLowerCase(Locale.US);
        s.purpose = purpose;
        sSessions.put(s.id, s);
        return s;
    }

    /** Keeps a new code in the session the request names (as a PHP session would), else in a new one. */
    private static Session sendCode(StandInServer.Request r, String purpose, String phone, String uname) {
        Session s = sSessions.get(r.param("phpsessid"));
        if (s == null) {
            s = newSession(purpose);
        }
        s.purpose = purpose;
        s.phone = phone;
        s.uname = uname != null ? uname : s.uname;
        s.checked = false;
        s.code = randomDigits(6);
        sSmsCodes.put(phone, s.code);
        return s;
    }

    /** The session the request names (phpsessid) when its code is for that purpose, else null. */
    private static Session findSession(StandInServer.Request r, String purpose) {
        Session s = sSessions.get(r.param("phpsessid"));
        return s != null && purpose.equals(s.purpose) ? s : null;
    }

    private static Map<String, Object> realNameInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("is_sm_pop", 1);
        info.put("sm_message", "根据国家防沉迷规定，请先完成实名认证");
        info.put("sm_buttons", new ArrayList<>(sRealNameButtons));
        return info;
    }

    private static String freeName(String prefix) {
        String name;
        do {
            name = prefix + randomDigits(6);
        } while (sAccounts.containsKey(name));
        return name;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    private static String randomText(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static Map<String, Object> info(String key, Object value) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put(key, value);
        return info;
    }

    private static Map<String, Object> envelope(int ret, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        return m;
    }

    private static StandInServer.Reply reply(int ret, String msg, String sessionId, Map<String, Object> info, List<Object> data) {
        Map<String, Object> m = envelope(ret, msg);
        if (sessionId != null) {
            m.put("sessionId", sessionId);
        }
        if (info != null) {
            m.put("info", info);
        }
        if (data != null) {
            m.put("data", data);
        }
        return StandInServer.Reply.json(GSON.toJson(m));
    }

    private static StandInServer.Reply ok(Map<String, Object> info) {
        return reply(RET_OK, "ok", null, info, null);
    }

    private static StandInServer.Reply okSession(String sessionId, Map<String, Object> info) {
        return reply(RET_OK, "ok", sessionId, info, null);
    }

    private static StandInServer.Reply fail(String msg) {
        return reply(RET_FAIL, msg, null, null, null);
    }

    private static StandInServer.Reply fail(int ret, String msg) {
        return reply(ret, msg, null, null, null);
    }
}
