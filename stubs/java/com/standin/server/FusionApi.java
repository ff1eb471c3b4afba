/*
 * Stand-in for the fusion server (outside server, which can't be had): the paths the app's
 * fusion layer calls on fusion_url = http://fusion.example/ (ApiClient / DataReporter), answered
 * from memory with the reply shapes the callbacks parse:
 *   /user/gettoken  (UserCallback)  {"code":1,"msg":"ok","data":{ukey,sdkuserid,sdkusername,sdknickname,token,time,extension}}
 *   /pay/time       (TimeCallback)  {"time":<seconds>}
 *   /pay/order      (OrderCallback) {"code":1,"msg":"ok","data":{orderid,cporderid,ukey,tm,pay_notify_url,spcialpara,signpara,sign,ext}}
 *   /stat/device, /stat/role (ResultLogCallback) {"code":1,"msg":"ok"}
 * A failure is {"code":0,"msg":"..."}. Orders are only created here; nothing pays them.
 * Tests: reset() between tests; received(path) lists the parameters that reached a path.
 */
package com.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FusionApi {

    public static final String HOST = "fusion.example";
    public static final String PATH_TOKEN = "/user/gettoken";
    public static final String PATH_TIME = "/pay/time";
    public static final String PATH_ORDER = "/pay/order";
    public static final String PATH_STAT_DEVICE = "/stat/device";
    public static final String PATH_STAT_ROLE = "/stat/role";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private static final Map<String, String> ukeyByExtension = new LinkedHashMap<>();
    private static int nextId = 1;

    private FusionApi() {
    }

    public static void install(StandInServer server) {
        server.route(PATH_TOKEN, r -> answer(r, FusionApi::token));
        server.route(PATH_TIME, r -> answer(r, FusionApi::time));
        server.route(PATH_ORDER, r -> answer(r, FusionApi::order));
        server.route(PATH_STAT_DEVICE, r -> answer(r, FusionApi::stat));
        server.route(PATH_STAT_ROLE, r -> answer(r, FusionApi::stat));
    }

    /** Forgets every request, token and order. */
    public static synchronized void reset() {
        received.clear();
        ukeyByExtension.clear();
        nextId = 1;
    }

    /** Parameters of the requests that reached a path (e.g. PATH_STAT_DEVICE), oldest first. */
    public static synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private interface Action {
        Map<String, Object> run(Map<String, String> params);
    }

    private static synchronized StandInServer.Reply answer(StandInServer.Request r, Action action) {
        if (!HOST.equals(r.host())) {
            return StandInServer.Reply.status(404, "not a fusion path on " + r.host());
        }
        Map<String, String> params = new LinkedHashMap<>(r.params());
        List<Map<String, String>> list = received.get(r.path());
        if (list == null) {
            list = new ArrayList<>();
            received.put(r.path(), list);
        }
        list.add(params);
        return StandInServer.Reply.json(GSON.toJson(action.run(params)));
    }

    private static Map<String, Object> token(Map<String, String> p) {
        String extension = p.get("extension");
        if (isEmpty(p.get("appId")) || isEmpty(extension)) {
            return fail("missing appId or extension");
        }
        String ukey = ukeyByExtension.get(extension);
        if (ukey == null) {
            ukey = "fu" + (100000 + nextId++);
            ukeyByExtension.put(extension, ukey);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ukey", ukey);
        data.put("sdkuserid", ukey);
        data.put("sdkusername", ukey);
        data.put("sdknickname", ukey);
        data.put("token", StandInServer.md5(ukey + ":" + extension));
        data.put("time", String.valueOf(now()));
        data.put("extension", extension);
        return ok(data);
    }

    private static Map<String, Object> time(Map<String, String> p) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("time", now());
        return reply;
    }

    private static Map<String, Object> order(Map<String, String> p) {
        String ukey = p.get("uKey");
        String cpOrderId = p.get("cpOrderId");
        if (isEmpty(ukey) || isEmpty(cpOrderId)) {
            return fail("missing uKey or cpOrderId");
        }
        String orderId = "F" + now() + (1000 + nextId++);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderid", orderId);
        data.put("cporderid", cpOrderId);
        data.put("ukey", ukey);
        data.put("tm", String.valueOf(now()));
        data.put("pay_notify_url", "");
        data.put("spcialpara", "");
        data.put("signpara", "");
        data.put("sign", StandInServer.md5(orderId + cpOrderId + ukey + p.get("price")));
        data.put("ext", p.get("extension") == null ? "" : p.get("extension"));
        return ok(data);
    }

    private static Map<String, Object> stat(Map<String, String> p) {
        if (isEmpty(p.get("appId"))) {
            return fail("missing appId");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", "ok");
        return reply;
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", "ok");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", msg);
        return reply;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
