/*
 * Stand-in for the crash upload server (outside server, which can't be had): takes Bugly's
 * multipart POST at http://crash.example/upload, keeps each upload it accepted (form fields, file
 * name, file bytes) for tests and answers 200; told by failNext(n), it answers 500 to the next n
 * uploads instead (and keeps nothing of them).
 * Tests: reset() between tests; uploads() lists what was accepted, oldest first.
 */
package com.standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class CrashApi {

    public static final String HOST = "crash.example";
    public static final String PATH = "/upload";

    /** One accepted upload. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] file;
    }

    private static final List<Upload> uploads = new ArrayList<>();
    private static int failures;

    private CrashApi() {
    }

    public static void install(StandInServer server) {
        server.route(PATH, CrashApi::upload);
    }

    public static synchronized void reset() {
        uploads.clear();
        failures = 0;
    }

    /** The next n uploads are answered 500. */
    public static synchronized void failNext(int n) {
        failures = n;
    }

    public static synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    private static synchronized StandInServer.Reply upload(StandInServer.Request r) {
        if (!HOST.equals(r.host()) || !"POST".equals(r.method())) {
            return StandInServer.Reply.status(404, "no crash upload here");
        }
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return StandInServer.Reply.status(400, "not multipart");
        }
        if (failures > 0) {
            failures--;
            return StandInServer.Reply.status(500, "stand-in upload failure");
        }
        uploads.add(parse(r.body(), type.substring(at + "boundary=".length()).replace("\"", "")));
        return StandInServer.Reply.text("ok");
    }

    /** Splits a multipart/form-data body (bytes kept as ISO-8859-1 chars) into fields and one file. */
    private static Upload parse(byte[] body, String boundary) {
        Upload upload = new Upload();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                upload.fileName = fileName;
                upload.file = bytes;
            } else if (name != null) {
                upload.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int start = at + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
