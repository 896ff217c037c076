// Stands in for the router's cloud API: HTTPS 18443 /UUWiFiWSv2/v2/ and /UUWiFiWSv2/files/, HTTP 8033 /loggerServer/feedback.
package stubs.cloud;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn {

    static final String FILES_URL = "https://cn.service.example:18443/UUWiFiWSv2/files/";
    static final long DAY = 24L * 3600 * 1000;
    static final String VID = "862345678901234";
    private static final String SERVERS = "stubs.cloud.servers";
    private static CloudStandIn running;

    final Map<String, String> apps = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> devices = new LinkedHashMap<>();
    final Map<String, String> bindings = new LinkedHashMap<>();
    final List<Pkg> catalogue = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<Rent> rents = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Msg> announcements = new ArrayList<>();
    final List<Usage> usage = new ArrayList<>();
    final Map<String, Version> versions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<String> calls = new ArrayList<>();
    String feedbackPage;
    private final Random random = new Random();
    private HttpServer[] servers;

    /** The servers are noted in the JVM's properties, so a later Robolectric sandbox (own class loader) takes the ports over. */
    public static synchronized CloudStandIn start() {
        Object current = System.getProperties().get(SERVERS);
        if (running == null || current != running.servers) {
            if (current instanceof HttpServer[]) {
                for (HttpServer h : (HttpServer[]) current) {
                    h.stop(0);
                }
            }
            CloudStandIn s = new CloudStandIn();
            s.reset();
            try {
                char[] pw = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
                    ks.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "cloud-stand-in");
                    t.setDaemon(true);
                    return t;
                });
                HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18443), 0);
                api.setHttpsConfigurator(new HttpsConfigurator(ssl));
                api.createContext("/UUWiFiWSv2/", new CloudApi(s));
                api.setExecutor(pool);
                HttpServer logger = HttpServer.create(new InetSocketAddress("127.0.0.1", 8033), 0);
                logger.createContext("/loggerServer/feedback", new FeedbackHandler(s));
                logger.setExecutor(pool);
                api.start();
                logger.start();
                s.servers = new HttpServer[] {api, logger};
                System.getProperties().put(SERVERS, s.servers);
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in did not start (stubs.keystore=" + System.getProperty("stubs.keystore") + ")", e);
            }
            running = s;
        }
        return running;
    }

    // Seed: user 86/13800000000 pwd abc123 (balance 1.50 yuan), device 862345678901234 vpwd 123456 (unbound, one 1GB package, a week of usage), packages 101-103 + day rent 201, two notices, app 1.0, firmware 1.0.26.
    public synchronized void reset() {
        for (Map<?, ?> m : new Map<?, ?>[] {apps, users, smsCodes, sessions, devices, bindings, versions, files}) {
            m.clear();
        }
        for (List<?> l : new List<?>[] {catalogue, purchases, rents, orders, announcements, usage, feedbacks, calls}) {
            l.clear();
        }
        feedbackPage = null;
        addUser(86, "13800000000", "abc123");
        setBalance("8613800000000", 150);
        addDevice(VID, "123456");
        catalogue.add(new Pkg("101", "1GB 30 days", 30000, "M", "1GB of data for 30 days", 1048576, 30));
        catalogue.add(new Pkg("102", "3GB 30 days", 60000, "M", "3GB of data for 30 days", 3145728, 30));
        catalogue.add(new Pkg("103", "500MB 7 days", 10000, "M", "500MB of data for 7 days", 512000, 7));
        catalogue.add(new Pkg("201", "Day rental", 10000, "D", "Unlimited data, priced per day", 0, 1));
        int used = 0;
        for (int k = 6; k >= 0; k--) {
            Usage u = new Usage();
            u.date = midnight() - k * DAY;
            u.uuwifiId = VID;
            u.dataTT = 20000 + (k * 7919) % 30000;
            used += u.dataTT;
            usage.add(u);
        }
        Purchase p = purchase(catalogue.get(0), "", VID, midnight() - 6 * DAY);
        p.totalUsage = used;
        p.rest -= used;
        addAnnouncement("A", "T", "Welcome", "Welcome to UUWiFi. Buy a data package to get online abroad.");
        addAnnouncement("A", "T", "Maintenance", "Service maintenance tonight from 01:00 to 03:00.");
        setAppVersion("1.0");
        setFirmwareVersion("1.0.26");
    }

    public synchronized void addUser(int ccode, String phone, String password) {
        User u = new User(ccode + phone);
        u.upwd = md5(password.getBytes(StandardCharsets.UTF_8));
        users.put(u.uid, u);
    }

    public synchronized String lastSmsCode(String uid) {
        return smsCodes.get(uid);
    }

    /** The real-name form the user last submitted, or null. */
    public synchronized Map<String, String> realauth(String uid) {
        return users.get(uid).realauth;
    }

    public synchronized void addDevice(String vid, String vpwd) {
        devices.put(vid, vpwd);
    }

    /** Adds a message in front (newest first) and returns its msgId. */
    public synchronized int addAnnouncement(String baseType, String contentType, String title, String content) {
        Msg m = new Msg();
        m.msgId = announcements.isEmpty() ? 1 : announcements.get(0).msgId + 1;
        m.baseType = baseType;
        m.contentType = contentType;
        m.title = title;
        m.content = content;
        m.msgTime = System.currentTimeMillis();
        announcements.add(0, m);
        return m.msgId;
    }

    public synchronized void setAppVersion(String version) {
        putVersion("APPADRDATA", version, "uuwifidata-" + version + ".apk");
    }

    /** The file is named uuwifi.<first>.<last>.tgz, the form DeviceVersionActivity finds again. */
    public synchronized void setFirmwareVersion(String version) {
        String[] p = version.split("\\.");
        putVersion("D", version, "uuwifi." + p[0] + "." + p[p.length - 1] + ".tgz");
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** The API calls answered since the last reset, as "METHOD path" (e.g. "POST v2/app"). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The catalogue package pkgId, bought by the user the given number of days ago. */
    public synchronized void addPurchase(String uid, String pkgId, int daysAgo) {
        for (Pkg pkg : catalogue) {
            if (pkg.dataPkgId.equals(pkgId)) {
                purchase(pkg, uid, "", System.currentTimeMillis() - daysAgo * DAY);
            }
        }
    }

    /** The app counts money in thousandths of a yuan, so cents are stored times ten. */
    public synchronized void setBalance(String uid, int cents) {
        users.get(uid).balance = cents * 10;
    }

    /** The feedback logger answers this text (e.g. an error page) instead of its JSON until the next reset. */
    public synchronized void setFeedbackPage(String page) {
        feedbackPage = page;
    }

    /** "2" makes the user an administrator (the online device admin row). */
    public synchronized void setUserType(String uid, String type) {
        users.get(uid).userType = type;
    }

    public synchronized List<String> boundDevices(String uid) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, String> e : bindings.entrySet()) {
            if (e.getValue().equals(uid)) {
                l.add(e.getKey());
            }
        }
        return l;
    }

    User user(String uid, String upwd) {
        User u = users.get(uid);
        return u != null && u.upwd.equalsIgnoreCase(upwd) ? u : null;
    }

    /** Four digits: VerificationActivity.fillCodeFromSms takes exactly four. */
    void newSmsCode(String uid) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(uid, code);
        System.out.println("[cloud] SMS code for " + uid + ": " + code);
    }

    /** Exact id, or the one device whose id ends with the (at least 8 characters) given text. */
    String findDevice(String vid) {
        if (devices.containsKey(vid)) {
            return vid;
        }
        String found = null;
        for (String d : devices.keySet()) {
            if (vid.length() >= 8 && d.endsWith(vid)) {
                if (found != null) {
                    return null;
                }
                found = d;
            }
        }
        return found;
    }

    /** Entries of the user (bought by the uid or on a device bound to it), or of the device when vid is given. */
    <T extends Owned> List<T> owned(List<T> all, String uid, String vid) {
        List<T> l = new ArrayList<>();
        for (T x : all) {
            if (vid != null ? vid.equals(x.vid) : uid.equals(x.uid) || uid.equals(bindings.get(x.vid))) {
                l.add(x);
            }
        }
        return l;
    }

    Purchase purchase(Pkg pkg, String uid, String vid, long start) {
        Purchase p = new Purchase();
        p.pkgid = pkg.dataPkgId;
        p.title = pkg.name;
        p.desc = pkg.desc;
        p.area = pkg.area;
        p.type = 2;
        p.price = pkg.price;
        p.rest = pkg.flow;
        p.effectDate = start;
        p.expireDays = pkg.days;
        p.invalidDate = start + pkg.days * DAY;
        p.uid = uid;
        p.vid = vid;
        purchases.add(p);
        return p;
    }

    private void putVersion(String type, String ver, String fileName) {
        byte[] data = new byte[64 * 1024];
        new Random(fileName.hashCode()).nextBytes(data);
        files.put(fileName, data);
        Version v = new Version();
        v.ver = ver;
        v.verDesc = "Version " + ver;
        v.fileName = fileName;
        v.downloadURL = FILES_URL + fileName;
        v.md5 = md5(data);
        versions.put(type, v);
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** From System.currentTimeMillis only: inside Robolectric's sandbox that is the app's (paused) clock, Calendar's is not. */
    static long midnight() {
        long now = System.currentTimeMillis(), local = now + TimeZone.getDefault().getOffset(now);
        return now - Math.floorMod(local, DAY);
    }

    /** An order as placed; state stays UNPAID unless paid from a balance a test set. */
    public static class Order {
        public final String id, uid, vid, payType, orderType, pkgId, amount;
        public String state = "UNPAID";

        Order(String id, String uid, String vid, String payType, String orderType, String pkgId, String amount) {
            this.id = id;
            this.uid = uid;
            this.vid = vid;
            this.payType = payType;
            this.orderType = orderType;
            this.pkgId = pkgId;
            this.amount = amount;
        }
    }

    /** One feedback upload: its text parts by name and its files (name to size in bytes). */
    public static class Feedback {
        public final String title, content;
        public final Map<String, String> fields;
        public final Map<String, Integer> files;

        Feedback(Map<String, String> fields, Map<String, Integer> files) {
            this.title = fields.get("title");
            this.content = fields.get("content");
            this.fields = fields;
            this.files = files;
        }
    }

    static class User {
        final String uid;
        String upwd;
        String userType = "0";
        int balance;
        int realauthState;
        Map<String, String> realauth;

        User(String uid) {
            this.uid = uid;
        }
    }

    static class Pkg {
        String dataPkgId, name, dataPkgType, desc;
        int price;
        transient int flow, days;
        transient String area = "u.as.cn";

        Pkg(String id, String name, int price, String type, String desc, int flow, int days) {
            this.dataPkgId = id;
            this.name = name;
            this.price = price;
            this.dataPkgType = type;
            this.desc = desc;
            this.flow = flow;
            this.days = days;
        }
    }

    static class Owned {
        String uid, vid;
    }

    static class Purchase extends Owned {
        String pkgid, title, desc, area;
        int type, price, rest, totalUsage, expireDays;
        long effectDate, invalidDate;
    }

    static class Rent extends Owned {
        String areaCodes;
        int price, todayUsage, totalUsage;
        long startDate, endDate;
    }

    static class Msg {
        int msgId;
        String baseType, contentType, title, content;
        long msgTime;
    }

    static class Usage {
        long date;
        String uuwifiId;
        int dataTT, dataTc, callTT, callTC;
    }

    static class Version {
        String ver, verDesc, fileName, downloadURL, md5;
    }
}
