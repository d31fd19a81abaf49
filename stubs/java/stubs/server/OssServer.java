/*
 * Stand-in (not part of the product): the dispatch server's web API (OSS) on loopback, under /OSS/ITerm/.
 * Every answer is computed from the server's data file (stubs/server-data.txt, or TERMSTUB_DATA: the same file the
 * native stand-in reads; its "terminal" lines are the users with their positions, plus "vital <id> <heart rate>
 * <blood oxygen> <blood pressure high> <low>" records, oldest first, and "option map_addr|task_addr <url>") and from
 * the server's file store (TERMSTUB_FILES, default target/stub-files; published apks in apk/<versionCode>-<versionName>.apk).
 * GET queryUser, queryallgeo?id=, queryvit?id=, querymap, querytask, querydevalarm (offline terminals),
 * queryvitalarm (vital records out of the normal range), querydev?id=, queryversion (newest published apk),
 * add_recfile?id=&console_id=&recorder_id=&file_path_name=&file_name=&stime=&etime= (kept in memory);
 * GET /OSS/Data/<path> serves a file of the store. Replies are {"code":200,"data":...} or {"code":4xx,"msg":...}.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssServer {
    private static final Pattern APK = Pattern.compile("(\\d+)-(.+)\\.apk");
    private static final String[] VITAL = {"heart_rate", "blood_oxygen", "blood_pressure_high", "blood_pressure_low"};

    private final File data;
    private final File store;
    private final List<Map<String, String>> recfiles = new ArrayList<>();
    private final Gson gson = new Gson();

    public OssServer(File dataFile, File storeDir) {
        data = dataFile;
        store = storeDir;
    }

    /** Answers /OSS/ on the given server. */
    public void attach(HttpServer http) {
        http.createContext("/OSS/", this::serve);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=utf-8";
        if (path.startsWith("/OSS/Data/")) {
            File f = new File(store, path.substring(10));
            if (!f.isFile() || !f.getCanonicalPath().startsWith(store.getCanonicalPath() + File.separator)) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = Files.readAllBytes(f.toPath());
            type = "application/octet-stream";
        } else {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            body = gson.toJson(answer(path.substring(path.lastIndexOf('/') + 1), q)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private synchronized Map<String, Object> answer(String call, Map<String, String> q) throws IOException {
        Map<String, Map<String, Object>> terms = new LinkedHashMap<>();
        Map<String, List<Map<String, String>>> vitals = new HashMap<>();
        Map<String, String> options = new HashMap<>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 12);
            if (f[0].equals("terminal") && f.length == 12) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", f[1]);
                t.put("name", f[11]);
                t.put("type", Integer.parseInt(f[2].split("/")[0]));
                t.put("level", Integer.parseInt(f[3]));
                t.put("state", f[4].equals("online") ? 1 : 0);
                t.put("department", f[10].equals("-") ? "" : f[10]);
                Map<String, String> geo = new LinkedHashMap<>();
                geo.put("longitude", f[6].equals("-") ? "null" : f[6]);
                geo.put("latitude", f[5].equals("-") ? "null" : f[5]);
                geo.put("height", f[7].equals("-") ? "null" : f[7]);
                t.put("geo", List.of(geo));
                t.put("comment", "");
                terms.put(f[1], t);
            } else if (f[0].equals("vital") && f.length == 6) {
                Map<String, String> v = new LinkedHashMap<>();
                v.put("id", f[1]);
                for (int i = 0; i < VITAL.length; i++) v.put(VITAL[i], f[i + 2]);
                vitals.computeIfAbsent(f[1], k -> new ArrayList<>()).add(v);
            } else if (f[0].equals("option") && f.length == 3) {
                options.put(f[1], f[2]);
            }
        }
        String id = q.getOrDefault("id", "");
        Map<String, Object> t = terms.get(id);
        switch (call) {
            case "queryUser":
                return ok(new ArrayList<>(terms.values()));
            case "queryallgeo": {
                if (t == null) return fail(404, "no such terminal: " + id);
                @SuppressWarnings("unchecked") Map<String, String> geo = ((List<Map<String, String>>) t.get("geo")).get(0);
                return geo.get("longitude").equals("null") ? fail(404, "no position of " + id) : ok(List.of(geo));
            }
            case "queryvit":
                return vitals.containsKey(id) ? ok(vitals.get(id)) : fail(404, "no vital signs of " + id);
            case "querymap":
            case "querytask": {
                String key = call.equals("querymap") ? "mapaddr" : "taskaddr";
                String addr = options.get(key.replace("addr", "_addr"));
                return addr == null ? fail(404, "no " + key) : ok(Map.of(key, addr));
            }
            case "querydev":
                return t == null ? fail(404, "no such terminal: " + id) : ok(t);
            case "querydevalarm": {
                List<Map<String, Object>> alarms = new ArrayList<>();
                for (Map<String, Object> d : terms.values()) {
                    if (d.get("state").equals(0)) alarms.add(Map.of("id", d.get("id"), "name", d.get("name"), "alarm", "离线"));
                }
                return ok(alarms);
            }
            case "queryvitalarm": {
                List<Map<String, String>> alarms = new ArrayList<>();
                for (List<Map<String, String>> list : vitals.values()) {
                    for (Map<String, String> v : list) {
                        String why = vitalAlarm(v);
                        if (why == null) continue;
                        Map<String, String> a = new LinkedHashMap<>(v);
                        a.put("alarm", why);
                        alarms.add(a);
                    }
                }
                return ok(alarms);
            }
            case "queryversion": {
                int best = 0;
                Map<String, Object> apk = null;
                File[] files = new File(store, "apk").listFiles();
                for (File f : files == null ? new File[0] : files) {
                    Matcher m = APK.matcher(f.getName());
                    if (m.matches() && Integer.parseInt(m.group(1)) > best) {
                        best = Integer.parseInt(m.group(1));
                        apk = Map.of("versionCode", best, "versionName", m.group(2), "url", "/OSS/Data/apk/" + f.getName(),
                                "size", f.length());
                    }
                }
                return apk == null ? fail(404, "no apk published") : ok(apk);
            }
            case "add_recfile": {
                Map<String, String> rec = new LinkedHashMap<>();
                for (String k : new String[]{"id", "console_id", "recorder_id", "file_path_name", "file_name", "stime", "etime"}) {
                    if (q.getOrDefault(k, "").isEmpty()) return fail(400, "missing " + k);
                    rec.put(k, q.get(k));
                }
                if (!terms.containsKey(rec.get("id"))) return fail(404, "no such terminal: " + rec.get("id"));
                recfiles.add(rec);
                return ok(Map.of("count", recfiles.size()));
            }
            default:
                return fail(404, "no such call: " + call);
        }
    }

    /** Heart rate 60-100 /min, blood oxygen >= 95 %, blood pressure below 140/90 mmHg are normal. */
    private static String vitalAlarm(Map<String, String> v) {
        try {
            int hr = Integer.parseInt(v.get("heart_rate")), ox = Integer.parseInt(v.get("blood_oxygen"));
            int hi = Integer.parseInt(v.get("blood_pressure_high")), lo = Integer.parseInt(v.get("blood_pressure_low"));
            if (hr < 60 || hr > 100) return "心率异常";
            if (ox < 95) return "血氧偏低";
            if (hi >= 140 || lo >= 90) return "血压偏高";
            return null;
        } catch (NumberFormatException e) {
            return "数据无效";
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }
}
