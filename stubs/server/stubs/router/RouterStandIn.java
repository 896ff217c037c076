// Stands in for the portable router: UDP JSON GET/SET/TEST on 127.0.0.1:8090 and its HTTP server on 127.0.0.1:8080.
package stubs.router;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class RouterStandIn {

    /** The keys of DeviceInfoBean.DataBean, which GET reports; the other state keys stay inside the router. */
    private static final String[] REPORTED = {"device", "version", "oemname", "ispname", "type", "datatval", "apn",
            "apnnum", "apnusr", "apnpwd", "battery", "charging", "ecin", "discharging", "ecout", "voltage", "ispid",
            "sigint", "rsigdbm", "nettype", "gstatus", "gsigint", "getsimst", "rstatus", "wificonnt", "autolog",
            "powermode", "firstmnc", "uptime", "cpuusage", "wififreq", "ssidhide", "clients"};
    /** The cases of DeviceFactoryActivity.testNames after "all", in its order. */
    private static final String[] CASES = {"wifi_dbm", "2gdetect", "2gcpin", "2gcgreg", "2gcsq", "local_cpin",
            "local_cgreg", "local_csq", "virtl_cpin", "virtl_cgreg", "virtl_csq", "led", "key", "sd", "gps",
            "charging", "virtl_test", "discharge"};
    private static RouterStandIn instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Object> state = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final Map<String, Map<String, byte[]>> logs = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, byte[]>>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private JsonObject lastSet;
    private Integer failCode;
    private long bootAt;
    private int upState;
    private int upProgress;
    private String upFailReason;
    private String upReason;
    private String firmwareMd5;
    private long firmwareSize;

    public static synchronized RouterStandIn start() {
        if (instance == null) {
            RouterStandIn router = new RouterStandIn();
            router.reset();
            router.open();
            instance = router;
        }
        return instance;
    }

    private void open() {
        try {
            final DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8090));
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            http.createContext("/", this::http);
            http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "router-http")));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = daemon(http::start, "router-http-start");
            starter.start();
            starter.join();
            daemon(() -> serveUdp(udp), "router-udp").start();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("router stand-in cannot open its ports", e);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public void reset() {
        synchronized (state) {
            state.clear();
            state.put("device", "862345678901234");
            state.put("version", "1.0.25");
            state.put("oemname", "");
            state.put("ispname", "");
            state.put("type", "L");
            state.put("datatval", "A");
            state.put("apn", "cmnet");
            state.put("apnnum", "*99#");
            state.put("apnusr", "");
            state.put("apnpwd", "");
            state.put("battery", 80);
            state.put("charging", 0);
            state.put("ecin", 0);
            state.put("discharging", 1);
            state.put("ecout", 350);
            state.put("voltage", 4100);
            state.put("ispid", 46000);
            state.put("sigint", 20);
            state.put("rsigdbm", -90);
            state.put("nettype", 4);
            state.put("gstatus", 1);
            state.put("gsigint", 18);
            state.put("getsimst", 1);
            state.put("rstatus", 3);
            state.put("autolog", 0);
            state.put("powermode", 0);
            state.put("firstmnc", 0);
            state.put("cpuusage", 12);
            state.put("wififreq", 6);
            state.put("ssidhide", 0);
            List<Map<String, String>> clients = new ArrayList<>();
            clients.add(client("192.168.43.100", "F0:18:98:3A:5C:11"));
            clients.add(client("192.168.43.101", "00:E0:FC:12:34:56"));
            clients.add(client("192.168.43.102", "DA:A1:19:00:11:22")); // a phone's randomised MAC: no vendor
            state.put("clients", clients);
            state.put("ssidname", "UUWiFi-1234");
            state.put("wifipwd", "12345678");
            state.put("power", "on");
            Map<String, Integer> selfTest = new LinkedHashMap<>();
            for (String c : new String[]{"2gdetect", "local_cpin", "local_cgreg", "virtl_cpin", "virtl_cgreg", "led", "key", "sd", "gps", "virtl_test"}) {
                selfTest.put(c, 1);
            }
            selfTest.put("wifi_dbm", -38);
            selfTest.put("virtl_csq", 21);
            state.put("selftest", selfTest);
            commands.clear();
            lastSet = null;
            failCode = null;
            bootAt = System.currentTimeMillis();
            upState = 3;
            upProgress = 0;
            upFailReason = null;
            upReason = null;
            firmwareMd5 = null;
            firmwareSize = 0;
            logs.clear();
            logs.put("sys", files("messages.log", "kernel: boot firmware " + state.get("version") + " imei " + state.get("device") + "\n",
                    "boot.log", "init: wifi up ssid " + state.get("ssidname") + " channel " + state.get("wififreq") + "\n"));
            logs.put("net", files("modem.log", "modem: registered " + state.get("ispid") + " nettype " + state.get("nettype")
                    + " sigint " + state.get("sigint") + "\n"));
        }
    }

    private static Map<String, String> client(String ip, String mac) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("IP", ip);
        c.put("MAC", mac);
        return c;
    }

    private static Map<String, byte[]> files(String... nameText) {
        Map<String, byte[]> m = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
        for (int i = 0; i < nameText.length; i += 2) {
            m.put(nameText[i], nameText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The router's state, mutable; GET reports the DataBean keys of it (wificonnt and uptime are worked out). */
    public Map<String, Object> state() {
        return state;
    }

    /** Log groups (the top-level dirs of file_list.json) to file name to bytes, mutable. */
    public Map<String, Map<String, byte[]>> logs() {
        return logs;
    }

    /** Every datagram received, as sent. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public JsonObject lastSet() {
        synchronized (state) {
            return lastSet;
        }
    }

    /** The next UDP request of any kind is refused with this code, and changes nothing. */
    public void failNext(int code) {
        synchronized (state) {
            failCode = code;
        }
    }

    /** The next firmware upload ends in the failed state (2, code 5) with this reason. */
    public void failUpgrade(String reason) {
        synchronized (state) {
            upFailReason = reason;
        }
    }

    public String uploadedFirmwareMd5() {
        synchronized (state) {
            return firmwareMd5;
        }
    }

    public long uploadedFirmwareSize() {
        synchronized (state) {
            return firmwareSize;
        }
    }

    public int upgradeState() {
        synchronized (state) {
            return upState;
        }
    }

    public int progress() {
        synchronized (state) {
            return upProgress;
        }
    }

    private void serveUdp(DatagramSocket udp) {
        byte[] buf = new byte[65507];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String reply = handle(new String(in.getData(), 0, in.getLength(), Charset.defaultCharset()));
                if (reply != null) {
                    byte[] out = reply.getBytes(Charset.defaultCharset());
                    udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** One request in, one reply out, or null for no reply (the router is off). */
    String handle(String text) {
        commands.add(text);
        synchronized (state) {
            if ("off".equals(state.get("power"))) {
                return null;
            }
            JsonObject req;
            try {
                req = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return envelope("", 0, 1, "bad request", null);
            }
            String msg = req.has("msg") ? req.get("msg").getAsString() : "";
            int seq = req.has("seq") ? req.get("seq").getAsInt() : 0;
            if (failCode != null) {
                int code = failCode;
                failCode = null;
                return envelope(msg, seq, code, "refused", null);
            }
            switch (msg) {
                case "GET":
                    return envelope(msg, seq, 0, "ok", status());
                case "SET":
                    lastSet = req;
                    String error = set(req);
                    return envelope(msg, seq, error == null ? 0 : 1, error == null ? "ok" : error, null);
                case "TEST":
                    Map<String, Object> results = selfTest();
                    String c = req.has("case") ? req.get("case").getAsString() : "";
                    if (c.equals("all")) {
                        return envelope(msg, seq, 0, "ok", results);
                    }
                    if (!results.containsKey(c)) {
                        return envelope(msg, seq, 1, "unknown case " + c, null);
                    }
                    return envelope(msg, seq, 0, "ok", Collections.singletonMap(c, results.get(c)));
                default:
                    return envelope(msg, seq, 1, "unknown msg " + msg, null);
            }
        }
    }

    private String envelope(String msg, int seq, int code, String desc, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("msg", msg);
        reply.put("seq", seq);
        reply.put("code", code);
        reply.put("desc", desc);
        if (data != null) {
            reply.put("data", data);
        }
        return gson.toJson(reply);
    }

    private Map<String, Object> status() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : REPORTED) {
            data.put(key, state.get(key));
        }
        data.put("wificonnt", ((List<?>) state.get("clients")).size());
        data.put("uptime", (int) ((System.currentTimeMillis() - bootAt) / 1000));
        return data;
    }

    /** Applies every key of a SET, or none when one is out of range; returns the error or null. */
    private String set(JsonObject req) {
        Map<String, Object> changes = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                String key = e.getKey();
                if (key.equals("msg") || key.equals("seq")) {
                    continue;
                }
                if (key.equals("dp")) {
                    JsonObject dp = e.getValue().getAsJsonObject();
                    changes.put("type", dp.get("type").getAsString());
                    changes.put("apn", dp.get("apn").getAsString());
                    changes.put("apnnum", dp.get("num").getAsString());
                    changes.put("apnusr", dp.get("usr").getAsString());
                    changes.put("apnpwd", dp.get("pwd").getAsString());
                    continue;
                }
                JsonElement v = e.getValue();
                Object value = v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsInt() : v.getAsString();
                if (!valid(key, value)) {
                    return "invalid " + key;
                }
                changes.put(key.equals("datatype") ? "datatval" : key, value);
            }
        } catch (RuntimeException e) {
            return "invalid value";
        }
        state.putAll(changes);
        Object mnc = changes.get("firstmnc");
        if (mnc != null && !mnc.equals(0)) {
            state.put("ispid", mnc);
        }
        Object init = changes.get("initdev");
        if (init != null && init.equals(1)) {
            bootAt = System.currentTimeMillis();
        } else if (init != null) {
            state.put("power", "off");
        }
        return null;
    }

    private static boolean valid(String key, Object v) {
        int n = v instanceof Integer ? (Integer) v : Integer.MIN_VALUE;
        int len = v instanceof String ? ((String) v).length() : -1;
        switch (key) {
            case "wifipwd":
                return len >= 8 && len <= 63;
            case "ssidname":
                return len >= 1 && len <= 32;
            case "datatype":
                return len == 1 && "AGLR".contains((String) v);
            case "wififreq":
                return n >= 0 && n <= 13;
            case "ssidhide":
                return n == 0 || n == 1;
            case "powermode":
                return n >= 0;
            case "initdev":
                return n == 1 || n == 2;
            case "firstmnc":
                return n == 0 || n / 100 == 460;
            default:
                return true;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> selfTest() {
        Map<String, Object> measured = new LinkedHashMap<String, Object>((Map<String, Integer>) state.get("selftest"));
        measured.put("2gcpin", state.get("getsimst"));
        measured.put("2gcgreg", state.get("gstatus"));
        measured.put("2gcsq", state.get("gsigint"));
        measured.put("local_csq", state.get("sigint"));
        measured.put("charging", state.get("charging"));
        measured.put("discharge", state.get("discharging"));
        Map<String, Object> results = new LinkedHashMap<>();
        int all = 1;
        for (String c : CASES) {
            Object r = measured.get(c);
            results.put(c, r);
            if (r == null || r.equals(0)) {
                all = 0;
            }
        }
        results.put("all", all);
        return results;
    }

    private void http(HttpExchange ex) throws IOException {
        try {
            if ("off".equals(state.get("power"))) {
                ex.getRequestBody().readAllBytes(); // taken whole, so the caller always sees the reply end, not a reset mid-body
                return;
            }
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("PUT") && path.equals("/vad")) {
                send(ex, 200, upload(ex).getBytes(StandardCharsets.UTF_8));
            } else if (!method.equals("GET")) {
                send(ex, 405, new byte[0]);
            } else if (path.equals("/progress.json")) {
                send(ex, 200, pollProgress().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/file_list.json")) {
                String list = fileList(dirParam(ex.getRequestURI().getRawQuery()));
                send(ex, list == null ? 404 : 200, list == null ? new byte[0] : list.getBytes(StandardCharsets.UTF_8));
            } else {
                String[] part = path.substring(1).split("/", 2);
                Map<String, byte[]> group = part.length == 2 ? logs.get(part[0]) : null;
                byte[] body = group == null ? null : group.get(part[1]);
                send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String dirParam(String query) throws UnsupportedEncodingException {
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("dir=")) {
                    return URLDecoder.decode(kv.substring(4), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The top level lists the groups as dirs, ?dir=group lists its files as logs; null for an unknown group. */
    private String fileList(String dir) {
        long mtime = bootAt / 1000;
        List<Map<String, Object>> files = new ArrayList<>();
        synchronized (logs) {
            Map<String, ?> entries = dir == null ? logs : logs.get(dir);
            if (entries == null) {
                return null;
            }
            for (String name : new ArrayList<>(entries.keySet())) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("name", name);
                f.put("type", dir == null ? "dir" : "log");
                f.put("mtime", mtime++);
                files.add(f);
            }
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("file_num", files.size());
        list.put("files", files);
        return gson.toJson(list);
    }

    /** Reads the whole image (raw body, or the file part of a multipart body), then moves to Saving. */
    private String upload(HttpExchange ex) throws IOException {
        String length = ex.getRequestHeaders().getFirst("Content-Length");
        long total = length == null ? -1 : Long.parseLong(length);
        synchronized (state) {
            upState = 3;
            upProgress = 0;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
                if (total > 0) {
                    synchronized (state) {
                        upProgress = (int) (body.size() * 100 / total);
                    }
                }
            }
        }
        byte[] image = filePart(body.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"));
        String md5;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
                hex.append(String.format("%02x", b));
            }
            md5 = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        synchronized (state) {
            firmwareMd5 = md5;
            firmwareSize = image.length;
            upState = upFailReason == null ? 4 : 2;
            upProgress = 0;
            upReason = upFailReason;
            upFailReason = null;
        }
        return "{\"code\":0,\"reason\":\"ok\"}";
    }

    private static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || !contentType.startsWith("multipart/")) {
            return body;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, delimiter, start);
        return start < 4 || end < 0 ? body : Arrays.copyOfRange(body, start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Reports the upgrade state; once saving, each poll moves it on: 0, 50, 100 %, then done (the router restarts). */
    private String pollProgress() {
        synchronized (state) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("state", upState);
            p.put("progress", upProgress);
            if (upState == 2) {
                p.put("code", 5);
                p.put("reason", upReason);
            } else if (upState == 4 && upProgress < 100) {
                upProgress += 50;
            } else if (upState == 4) {
                upState = 1;
                bootAt = System.currentTimeMillis();
            }
            return gson.toJson(p);
        }
    }
}
