/*
 * Stand-in for the fusion server (outside server, which can't be had): the statistics paths the
 * app's fusion layer calls on fusion_url = http://fusion.example/ (DataReporter), answered with
 * the reply shape ResultLogCallback parses:
 *   /stat/device, /stat/role {"code":1,"msg":"ok"}
 * A failure is {"code":0,"msg":"..."}.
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
    public static final String PATH_STAT_DEVICE = "/stat/device";
    public static final String PATH_STAT_ROLE = "/stat/role";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();

    private FusionApi() {
    }

    public static void install(StandInServer server) {
        server.route(PATH_STAT_DEVICE, r -> answer(r, FusionApi::stat));
        server.route(PATH_STAT_ROLE, r -> answer(r, FusionApi::stat));
    }

    /** Forgets every request. */
    public static synchronized void reset() {
        received.clear();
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

    private static Map<String, Object> stat(Map<String, String> p) {
        if (isEmpty(p.get("appId"))) {
            return fail("missing appId");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", "ok");
        return reply;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", msg);
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
