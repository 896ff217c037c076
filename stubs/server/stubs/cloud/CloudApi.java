// Stands in for the router's cloud API: answers /UUWiFiWSv2/v2/<path> and serves /UUWiFiWSv2/files/<name>, all from CloudStandIn's state.
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.cloud.CloudStandIn.Msg;
import stubs.cloud.CloudStandIn.Order;
import stubs.cloud.CloudStandIn.Pkg;
import stubs.cloud.CloudStandIn.Purchase;
import stubs.cloud.CloudStandIn.Rent;
import stubs.cloud.CloudStandIn.Usage;
import stubs.cloud.CloudStandIn.User;
import stubs.cloud.CloudStandIn.Version;

class CloudApi implements HttpHandler {

    private static final List<String> BASIC = Arrays.asList("DELETE session", "GET account", "PUT account",
            "POST uuwifi", "DELETE uuwifi", "GET dayUsage", "POST account");
    private static final int MAX_BIND = 5;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final CloudStandIn s;

    CloudApi(CloudStandIn s) {
        this.s = s;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring("/UUWiFiWSv2/".length());
        Object reply;
        try {
            synchronized (s) {
                s.calls.add(method + " " + path);
                if (path.startsWith("files/") && method.equals("GET")) {
                    reply = s.files.get(path.substring("files/".length()));
                } else if (path.startsWith("v2/")) {
                    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                    q.putAll(form(body, ex.getRequestHeaders().getFirst("Content-Type")));
                    reply = route(method + " " + path.substring(3), q, basic(ex.getRequestHeaders().getFirst("Authorization")));
                } else {
                    reply = null;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = 500;
        }
        if (reply instanceof byte[]) {
            send(ex, 200, (byte[]) reply, "application/octet-stream");
        } else if (reply instanceof Map) {
            String json = gson.toJson(reply);
            System.out.println("[cloud] " + method + " " + path + " -> " + (json.length() > 200 ? json.substring(0, 200) + "..." : json));
            send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } else {
            int status = reply == null ? 404 : (Integer) reply;
            System.out.println("[cloud] " + method + " " + path + " -> HTTP " + status);
            if (status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"UUWiFiWSv2\"");
            }
            send(ex, status, new byte[0], "text/plain");
        }
    }

    private Object route(String key, Map<String, String> q, String[] auth) {
        if (p(q, "appid").isEmpty()) {
            return err(130011, "app not exist");
        }
        switch (key) {
            case "POST app": return createApp(q);
            case "GET app": return version(q);
            case "POST user": return register(q);
            case "GET user": return verify(q);
            case "PUT user": return resend(q);
            case "POST session": return login(q, auth);
            case "GET device": return device(p(q, "vid"));
            case "GET myDataPackage": return myPackages(q);
            case "GET datapackage": return r(0, "dpList", s.catalogue);
            case "GET announcement": return announcements(q);
            case "POST pkgorder": return order(q);
            default: break;
        }
        if (!BASIC.contains(key)) {
            return null;
        }
        if (auth == null) {
            return 401;
        }
        User u = s.user(auth[0], auth[1]);
        if (u == null) {
            return err(130028, "auth fail");
        }
        switch (key) {
            case "DELETE session": return s.sessions.remove(u.uid) == null ? err(130028, "not logged in") : r(0);
            case "GET account": return account(u);
            case "PUT account": return changePassword(u, q);
            case "POST uuwifi": return bind(u, q);
            case "DELETE uuwifi": return unbind(u, q);
            case "POST account": return realauth(u, q);
            default: return dayUsage(q);
        }
    }

    private Object createApp(Map<String, String> q) {
        if (!p(q, "type").equals("A")) {
            return err(130013, "app module not exist");
        }
        String key = p(q, "appid") + "|" + p(q, "dev");
        if (s.apps.containsKey(key)) {
            return err(130010, "app exists");
        }
        s.apps.put(key, p(q, "ver"));
        return r(0);
    }

    private Object version(Map<String, String> q) {
        Version v = s.versions.get(p(q, "type"));
        if (v == null) {
            return err(130013, "app module not exist");
        }
        return r(0, "ver", v.ver, "verDesc", v.verDesc, "fileName", v.fileName, "downloadURL", v.downloadURL, "md5", v.md5);
    }

    private Object register(Map<String, String> q) {
        String ccode = p(q, "ccode"), phone = p(q, "phonenum");
        if (!ccode.matches("[1-9][0-9]{0,3}")) {
            return err(130022, "country not supported");
        }
        if (!phone.matches("[0-9]{5,15}")) {
            return err(130026, "object error");
        }
        s.newSmsCode(ccode + phone);
        return s.users.containsKey(ccode + phone) ? err(130020, "already registered, sms sent") : r(0);
    }

    private Object verify(Map<String, String> q) {
        String uid = p(q, "uid"), code = s.smsCodes.get(uid), checkcode = p(q, "checkcode");
        if (code == null && !s.users.containsKey(uid)) {
            return err(130021, "user not exist");
        }
        if (code == null || !CloudStandIn.md5(code.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(checkcode)) {
            return err(130025, "verify code error");
        }
        s.smsCodes.remove(uid);
        User u = s.users.get(uid);
        if (u == null) {
            s.users.put(uid, u = new User(uid));
        }
        u.upwd = checkcode;
        return r(0);
    }

    private Object resend(Map<String, String> q) {
        String uid = p(q, "uid");
        if (!s.users.containsKey(uid) && !s.smsCodes.containsKey(uid)) {
            return err(130021, "user not exist");
        }
        s.newSmsCode(uid);
        return r(0);
    }

    private Object login(Map<String, String> q, String[] auth) {
        if (auth == null) {
            return 401;
        }
        User u = s.users.get(auth[0]);
        if (u == null) {
            return err(121, "121 user not exist");
        }
        if (!u.upwd.equalsIgnoreCase(auth[1])) {
            return err(122, "122 password error");
        }
        s.sessions.put(u.uid, p(q, "dev"));
        return r(0, "userType", u.userType);
    }

    private Object account(User u) {
        return r(0, "actInfo", map("balance", u.balance, "realauthState", u.realauthState, "realauthResult", ""),
                "devInfos", devInfos(u.uid, null), "pkgInfos", map("D", s.owned(s.purchases, u.uid, null)),
                "rentList", s.owned(s.rents, u.uid, null));
    }

    private Object changePassword(User u, Map<String, String> q) {
        if (!u.upwd.equalsIgnoreCase(p(q, "oldpwd"))) {
            return err(130031, "old password error");
        }
        if (p(q, "newpwd").isEmpty()) {
            return err(130032, "new password too simple");
        }
        u.upwd = p(q, "newpwd");
        return r(0);
    }

    /** Real-name verification: every field required; the submission waits for review (state 1). */
    private Object realauth(User u, Map<String, String> q) {
        for (String k : new String[] {"name", "gender", "age", "country", "identityType", "identityId"}) {
            if (p(q, k).isEmpty()) {
                return err(130026, "object error");
            }
        }
        u.realauth = q;
        u.realauthState = 1;
        return r(0);
    }

    private Object bind(User u, Map<String, String> q) {
        String vid = s.findDevice(p(q, "vid"));
        if (vid == null) {
            return err(130051, "device not exist");
        }
        if (!s.devices.get(vid).equals(p(q, "vpwd"))) {
            return err(130053, "device auth fail");
        }
        String owner = s.bindings.get(vid);
        if (owner != null && !owner.equals(u.uid)) {
            return err(130054, "device bound to another account");
        }
        if (owner == null && s.boundDevices(u.uid).size() >= MAX_BIND) {
            return err(130057, "bind limit reached");
        }
        s.bindings.put(vid, u.uid);
        return r(0);
    }

    private Object unbind(User u, Map<String, String> q) {
        String vid = s.findDevice(p(q, "vid"));
        if (vid == null || !u.uid.equals(s.bindings.get(vid))) {
            return err(130055, "unbind fail");
        }
        if (!s.devices.get(vid).equals(p(q, "vpwd"))) {
            return err(130053, "device auth fail");
        }
        s.bindings.remove(vid);
        return r(0);
    }

    private Object device(String vid) {
        if (!s.devices.containsKey(vid)) {
            return err(130051, "device not exist");
        }
        List<Purchase> packages = s.owned(s.purchases, null, vid);
        int rest = 0, today = 0, month = 0;
        for (Purchase p : packages) {
            rest += p.rest;
        }
        long midnight = CloudStandIn.midnight();
        for (Usage u : s.usage) {
            if (u.uuwifiId.equals(vid)) {
                today += u.date >= midnight ? u.dataTT : 0;
                month += u.date >= midnight - 29 * CloudStandIn.DAY ? u.dataTT : 0;
            }
        }
        return r(0, "pkgInfos", map("D", packages), "usageInfo", map("availableData", rest, "dataMT", month,
                "dataMC", 0, "dataTT", today, "dataTC", 0, "ratePrice", 0, "tc", 0, "td", 0),
                "devInfos", devInfos(null, vid), "rentList", s.owned(s.rents, null, vid));
    }

    private Object myPackages(Map<String, String> q) {
        User u = s.user(p(q, "uid"), p(q, "upwd"));
        return u == null ? err(130028, "auth fail") : r(0, "pkgInfoList", inMb(s.owned(s.purchases, u.uid, null)));
    }

    /** Copies with their data in MB (KB / 1000): myDataPackage and dayUsage count in MB, device?objs= in KB. */
    private List<JsonObject> inMb(List<?> records) {
        List<JsonObject> l = new ArrayList<>();
        for (Object x : records) {
            JsonObject o = gson.toJsonTree(x).getAsJsonObject();
            for (String key : new String[] {"rest", "totalUsage", "dataTT"}) {
                if (o.has(key)) {
                    o.addProperty(key, o.get(key).getAsInt() / 1000);
                }
            }
            l.add(o);
        }
        return l;
    }

    private Object announcements(Map<String, String> q) {
        if (!p(q, "uid").isEmpty() && s.user(p(q, "uid"), p(q, "upwd")) == null) {
            return err(130028, "auth fail");
        }
        List<Msg> list = new ArrayList<>();
        for (Msg m : s.announcements) {
            if (m.msgId > num(p(q, "localId"))) {
                list.add(m);
            }
        }
        return r(0, "msgList", list);
    }

    private Object dayUsage(Map<String, String> q) {
        List<Usage> all = new ArrayList<>(), page = new ArrayList<>();
        for (Usage u : s.usage) {
            if (u.uuwifiId.equals(p(q, "vid"))) {
                all.add(u);
                if (u.date >= num(p(q, "lastDate")) && page.size() < num(p(q, "pageNum"))) {
                    page.add(u);
                }
            }
        }
        return r(0, "totalNumber", all.size(), "usageList", inMb(page));
    }

    private Object order(Map<String, String> q) {
        String pay = p(q, "paytype"), type = p(q, "ordertype"), uid = p(q, "uid"), vid = p(q, "vid");
        User u = s.user(uid, p(q, "upwd"));
        if (u == null && (!uid.isEmpty() || pay.equals("ACTPAY"))) {
            return err(130028, "auth fail");
        }
        if (!Arrays.asList("ALIPAY", "WEIXIN", "ACTPAY").contains(pay) || !Arrays.asList("DATAPKG", "RENT", "BAL").contains(type)
                || pay.equals("ACTPAY") && type.equals("BAL")) {
            return err(130062, "order type not supported");
        }
        Pkg pkg = null;
        for (Pkg k : s.catalogue) {
            pkg = k.dataPkgId.equals(p(q, "pkgid")) ? k : pkg;
        }
        if (!type.equals("BAL") && (pkg == null || type.equals("RENT") != pkg.dataPkgType.equals("D"))) {
            return err(130063, "order id not found");
        }
        long amount;
        try {
            amount = Math.round(Double.parseDouble(p(q, "amount")) * 1000);
        } catch (NumberFormatException e) {
            amount = -1;
        }
        long due = type.equals("BAL") ? amount : type.equals("RENT") ? pkg.price * num(p(q, "dataDay")) : pkg.price;
        if (amount <= 0 || amount != due) {
            return err(130064, "order price error");
        }
        Order o = new Order("UU" + (100001 + s.orders.size()), uid, vid, pay, type, p(q, "pkgid"), p(q, "amount"));
        s.orders.add(o);
        String subject = pkg == null ? "Recharge" : pkg.name;
        if (pay.equals("ALIPAY")) {
            // The order string has a fixed app_id and the literal sign=unsigned, unlike a real
            // merchant server, which signs the Alipay order string with its private key before the
            // app hands it to PayTask.
            return r(0, "orderInfo", enc("app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + o.id
                    + "\",\"total_amount\":\"" + String.format("%.2f", amount / 1000.0) + "\",\"subject\":\"" + subject
                    + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + System.currentTimeMillis() / 1000 + "&version=1.0&sign=unsigned"));
        }
        if (pay.equals("WEIXIN")) {
            Map<String, Object> wx = map("appId", "wx0000000000000000", "partnerId", "1900000000", "prepayId", "wx" + o.id,
                    "nonceStr", CloudStandIn.md5(o.id.getBytes(StandardCharsets.UTF_8)).substring(0, 16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            // The sign is an MD5 of the map's toString form, unlike WeChat Pay, which signs the
            // sorted key=value parameters together with the merchant's key.
            wx.put("sign", CloudStandIn.md5(wx.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
            return r(0, "orderInfo", enc(gson.toJson(wx)));
        }
        if (u.balance < amount) {
            return err(130067, "balance too low, account pay refused");
        }
        u.balance -= amount;
        o.state = "PAID";
        if (type.equals("DATAPKG")) {
            s.purchase(pkg, uid, vid, System.currentTimeMillis());
        } else {
            Rent rent = new Rent();
            rent.areaCodes = pkg.area;
            rent.price = pkg.price;
            rent.startDate = System.currentTimeMillis();
            rent.endDate = rent.startDate + num(p(q, "dataDay")) * CloudStandIn.DAY;
            rent.uid = uid;
            rent.vid = vid;
            s.rents.add(rent);
        }
        return r(0);
    }

    private List<Map<String, Object>> devInfos(String uid, String vid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<String, String> e : s.bindings.entrySet()) {
            if (e.getValue().equals(uid) || e.getKey().equals(vid)) {
                l.add(map("uid", e.getValue(), "vid", e.getKey()));
            }
        }
        return l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> r(int code, Object... kv) {
        Map<String, Object> m = map("code", code);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> err(int code, String reason) {
        return r(code, "reason", reason);
    }

    /** Tolerates a leading "?&", raw (unencoded) values and the literal value "null" (read as empty). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                String v = part.substring(i + 1);
                try {
                    v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
                } catch (Exception e) {
                    // not percent-encoded: keep as sent
                }
                q.put(part.substring(0, i), v.equals("null") ? "" : v);
            }
        }
        return q;
    }

    /** Text fields of a url-encoded or multipart body (file parts are left out). */
    static Map<String, String> form(byte[] body, String type) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (type == null || !type.contains("boundary=")) {
            return type != null && type.startsWith("application/x-www-form-urlencoded") ? query(text) : new HashMap<>();
        }
        Map<String, String> f = new HashMap<>();
        for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim()))) {
            Matcher m = Pattern.compile("; name=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n([\\s\\S]*)\r\n").matcher(part);
            if (m.find()) {
                f.put(m.group(1), m.group(2));
            }
        }
        return f;
    }

    private static String p(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key) : "";
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String t = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return t.contains(":") ? t.split(":", 2) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
