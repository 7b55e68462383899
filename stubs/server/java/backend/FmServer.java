// Stand-in for the app's backend (the /fm/router RPC server and its file host), written from the app's side of the protocol.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Answers /fm/router (every method the app calls), the avatar upload /fm/upload/uploadImg and the
 * catalogue's files under /fm/files/. State lives in memory for the server's lifetime; the
 * catalogue (kinds, music, ads, about lines, version) comes from catalogue.json beside this folder.
 * Verification codes are printed on standard output in place of an SMS, and {@link #code} reads them.
 */
public class FmServer {

    static final String SECRET = "YOUR_SIGN_SECRET";
    static final String APP_KEY = "00001";
    static final String RELOGIN = "登录已失效，请重新登录";

    final File dir;
    final File uploads;
    final HttpServer http;
    final SecureRandom random = new SecureRandom();
    final JsonObject catalogue;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, JsonObject> music = new LinkedHashMap<>();
    final Map<Integer, JsonObject> kinds = new LinkedHashMap<>();
    final Map<Integer, Integer> adClicks = new HashMap<>();
    final Map<String, List<Integer>> collections = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> log = new ArrayList<>();

    static class Account {
        int id;
        String number, salt, hash, nickname = "", gender = "", headImage = "";
        final String[] thirdAccount = new String[4], thirdNick = new String[4];
    }

    static class Session {
        Account account;
        int platform;
    }

    public FmServer(File dir, int port) throws IOException {
        this.dir = dir;
        this.uploads = Files.createTempDirectory("fm-uploads").toFile();
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("kinds")) {
            kinds.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("music")) {
            music.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newFixedThreadPool(16));
        http.createContext("/fm/router", handler(this::router));
        http.createContext("/fm/upload/uploadImg", handler(this::upload));
        http.createContext("/fm/files/", this::file);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code sent to this number, or null. */
    public synchronized String code(String number) {
        return codes.get(number);
    }

    /** How often this ad's click was reported. */
    public synchronized int clicks(int adId) {
        return adClicks.getOrDefault(adId, 0);
    }

    /** Every feedback text received, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("fm.port", 8310);
        FmServer server = new FmServer(new File(System.getProperty("fm.server.dir", "stubs/server")), port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.port() + "/fm/router");
    }

    interface Route {
        JsonObject handle(Map<String, String> p, String base, HttpExchange ex) throws IOException;
    }

    HttpHandler handler(Route route) {
        return ex -> {
            try {
                JsonObject reply;
                String base = "http://" + ex.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    reply = route.handle(params(ex), base, ex);
                }
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        };
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void parse(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int n;
        while ((n = in.read(buff)) != -1) {
            out.write(buff, 0, n);
        }
        return out.toByteArray();
    }

    static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder(SECRET);
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        return hex(sha1(sb.append(SECRET).toString()));
    }

    static byte[] sha1(String s) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    static JsonObject reply(int codeFlag, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("codeFlag", codeFlag);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        return reply(1, message, data);
    }

    static JsonObject fail(String message, JsonElement data) {
        return reply(0, message, data);
    }

    static JsonObject ropError(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorToken", "@@$-ERROR_TOKEN$-@@");
        o.addProperty("code", code);
        o.addProperty("message", message);
        JsonArray subs = new JsonArray();
        JsonObject sub = new JsonObject();
        sub.addProperty("code", code);
        sub.addProperty("message", message);
        subs.add(sub);
        o.add("subErrors", subs);
        return o;
    }

    JsonObject router(Map<String, String> p, String base, HttpExchange ex) {
        if (!APP_KEY.equals(p.get("appKey")) || p.get("method") == null) {
            return ropError("isv.missing-parameter", "缺少系统参数");
        }
        if (!sign(p).equals(p.get("sign"))) {
            return ropError("isv.invalid-signature", "签名无效");
        }
        String method = p.get("method");
        switch (method) {
            case "user.check": return check(p);
            case "user.regist": return regist(p);
            case "user.logon": return logon(p);
            case "user.logonThird": return logonThird(p);
            case "user.logout": sessions.remove(p.get("sessionId")); return ok("已退出", null);
            case "user.myInfo": return myInfo(p, base);
            case "user.updateInfo": return updateInfo(p);
            case "user.updatePwd": return updatePwd(p);
            case "user.suggeste": return suggest(p);
            case "user.myLove": return myLove(p, base);
            case "user.myLoveCancel": return myLoveCancel(p);
            case "user.imei":
            case "main.titleClick": return report(p);
            case "main.title": return ads(p, base);
            case "main.recommend": return page(p, filter(null), base);
            case "main.musicByType": return page(p, filter(p.get("id")), base);
            case "main.musicType": return kinds(p, base);
            case "main.musicUpload": return musicUpload(p);
            case "main.aboutus": return ok("成功", catalogue.get("about"));
            case "main.version": return version(base);
            default: return ropError("isv.invalid-method", "方法不存在: " + method);
        }
    }

    Account account(String number) {
        return number == null ? null : accounts.get(number);
    }

    Session session(Map<String, String> p) {
        Session s = sessions.get(p.get("sessionId"));
        return s != null && s.account.number.equals(p.get("number")) ? s : null;
    }

    static boolean passwordOk(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 15;
    }

    void setPassword(Account a, String pwd) {
        a.salt = Long.toHexString(random.nextLong());
        a.hash = hex(sha1(a.salt + pwd));
    }

    boolean passwordMatches(Account a, String pwd) {
        return pwd != null && a.hash != null && a.hash.equals(hex(sha1(a.salt + pwd)));
    }

    /** Checks and uses up the code sent to number; null when it is right, else the reason. */
    String useCode(String number, String code) {
        String sent = codes.get(number);
        if (sent == null) {
            return "请先获取验证码";
        }
        if (!sent.equals(code)) {
            return "验证码错误";
        }
        codes.remove(number);
        return null;
    }

    JsonObject check(Map<String, String> p) {
        String number = p.get("number");
        if (number == null || number.isEmpty()) {
            return fail("请输入手机号码", null);
        }
        boolean registered = accounts.containsKey(number);
        if ("1".equals(p.get("checkFlag")) && registered) {
            return fail("该手机号码注册过了", null);
        }
        if (!"1".equals(p.get("checkFlag")) && !registered) {
            return fail("该手机号码尚未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(number, code);
        System.out.println("SMS to " + number + ": verification code " + code);
        return ok("验证码已发送", null);
    }

    Account create(String number, String pwd) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.number = number;
        setPassword(a, pwd);
        accounts.put(number, a);
        return a;
    }

    JsonObject login(Account a, int platform) {
        Session s = new Session();
        s.account = a;
        s.platform = platform;
        String sid = hex(sha1(a.number + random.nextLong())).substring(0, 32);
        sessions.put(sid, s);
        JsonObject r = new JsonObject();
        r.addProperty("effectDate", "2099-12-31 23:59:59");
        r.addProperty("id", a.id);
        r.addProperty("number", a.number);
        r.addProperty("platform", platform);
        r.addProperty("sid", sid);
        return ok("登录成功", r);
    }

    JsonObject regist(Map<String, String> p) {
        String number = p.get("number");
        if (number == null || number.isEmpty()) {
            return fail("请输入手机号码", null);
        }
        if (accounts.containsKey(number)) {
            return fail("该手机号码注册过了", null);
        }
        if (!passwordOk(p.get("pwd"))) {
            return fail("密码须为6-15位", null);
        }
        String wrong = useCode(number, p.get("checkCode"));
        if (wrong != null) {
            return fail(wrong, null);
        }
        return login(create(number, p.get("pwd")), 0);
    }

    JsonObject logon(Map<String, String> p) {
        Account a = account(p.get("number"));
        if (a == null) {
            return fail("用户不存在", null);
        }
        if (!passwordMatches(a, p.get("pwd"))) {
            return fail("密码错误", null);
        }
        return login(a, 0);
    }

    static int platformOf(String s) {
        try {
            int platform = Integer.parseInt(s);
            return platform >= 1 && platform <= 3 ? platform : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Account boundTo(int platform, String thirdAccount) {
        for (Account a : accounts.values()) {
            if (thirdAccount.equals(a.thirdAccount[platform])) {
                return a;
            }
        }
        return null;
    }

    static String value(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    JsonObject logonThird(Map<String, String> p) {
        int platform = platformOf(p.get("platform"));
        String third = value(p.get("thirdAccount"));
        if (third.isEmpty()) {
            third = value(p.get("numberPlatform"));
        }
        if (platform == 0 || third.isEmpty()) {
            return fail("第三方账号无效", null);
        }
        Account bound = boundTo(platform, third);
        String number = value(p.get("number"));
        if (p.containsKey("checkCode")) {
            Account a = account(number);
            if (bound != null && bound != a) {
                return fail("该第三方账号已绑定其他手机号", null);
            }
            String pwd = p.containsKey("Pwd") ? p.get("Pwd") : p.get("pwd");
            if (a == null && !passwordOk(pwd)) {
                return fail("密码须为6-15位", null);
            }
            String wrong = useCode(number, p.get("checkCode"));
            if (wrong != null) {
                return fail(wrong, null);
            }
            if (a == null) {
                a = create(number, pwd);
            }
            a.thirdAccount[platform] = third;
            a.thirdNick[platform] = value(p.get("thirdNickName"));
            return login(a, platform);
        }
        if (bound == null || (!number.isEmpty() && !number.equals(bound.number))) {
            return fail("请绑定手机号", null);
        }
        return login(bound, platform);
    }

    JsonObject myInfo(Map<String, String> p, String base) {
        Session s = session(p);
        if (s == null) {
            return fail(RELOGIN, new JsonObject());
        }
        Account a = s.account;
        JsonObject o = new JsonObject();
        o.addProperty("number", a.number);
        o.addProperty("id", a.id);
        o.addProperty("gender", a.gender);
        o.addProperty("nickname", a.nickname);
        o.addProperty("wxNickName", nick(a, 1));
        o.addProperty("qqNickname", nick(a, 2));
        o.addProperty("xlNickName", nick(a, 3));
        o.addProperty("headImage", a.headImage.isEmpty() ? "" : base + "/fm/files/upload/" + a.headImage);
        return ok("成功", o);
    }

    static String nick(Account a, int platform) {
        if (a.thirdAccount[platform] == null) {
            return "";
        }
        return a.thirdNick[platform].isEmpty() ? a.thirdAccount[platform] : a.thirdNick[platform];
    }

    JsonObject updateInfo(Map<String, String> p) {
        Session s = session(p);
        if (s == null) {
            return fail(RELOGIN, null);
        }
        Account a = s.account;
        String key = String.valueOf(p.get("userKey"));
        String v = value(p.get("userValue"));
        switch (key) {
            case "nickname": a.nickname = v; break;
            case "gender":
                if (!v.equals("男") && !v.equals("女")) {
                    return fail("性别无效", null);
                }
                a.gender = v;
                break;
            case "headImage":
                if (!new File(uploads, v).isFile()) {
                    return fail("头像文件不存在", null);
                }
                a.headImage = v;
                break;
            case "wx":
            case "qq":
            case "xl":
                int platform = key.equals("wx") ? 1 : key.equals("qq") ? 2 : 3;
                String third = value(p.get("numberPlatform"));
                Account bound = boundTo(platform, third);
                if (third.isEmpty() || (bound != null && bound != a)) {
                    return fail("该第三方账号已绑定其他手机号", null);
                }
                a.thirdAccount[platform] = third;
                a.thirdNick[platform] = p.containsKey("thirdNickName") ? value(p.get("thirdNickName")) : v;
                break;
            default: return fail("不支持的资料项: " + key, null);
        }
        return ok("修改成功", null);
    }

    JsonObject updatePwd(Map<String, String> p) {
        String pwd = p.get("pwd");
        if (!passwordOk(pwd)) {
            return fail("密码须为6-15位", null);
        }
        Account a;
        if ("1".equals(p.get("type"))) {
            a = account(p.get("number"));
            if (a == null) {
                return fail("该手机号码尚未注册", null);
            }
            String wrong = useCode(a.number, p.get("checkCode"));
            if (wrong != null) {
                return fail(wrong, null);
            }
        } else {
            Session s = session(p);
            if (s == null) {
                return fail(RELOGIN, null);
            }
            a = s.account;
            if (!passwordMatches(a, p.get("oldpwd"))) {
                return fail("原密码错误", null);
            }
        }
        setPassword(a, pwd);
        return ok("密码修改成功", null);
    }

    JsonObject suggest(Map<String, String> p) {
        Session s = session(p);
        if (s == null) {
            return fail(RELOGIN, null);
        }
        String content = value(p.get("content")).trim();
        if (content.isEmpty()) {
            return fail("反馈内容不能为空", null);
        }
        feedback.add(s.account.number + ": " + content);
        return ok("感谢您的反馈", null);
    }

    /** Collections belong to the logged-in user, else to the device. */
    List<Integer> collection(Map<String, String> p) {
        Session s = session(p);
        String actor = s != null ? "user:" + s.account.id : "imei:" + value(p.get("imei"));
        return collections.computeIfAbsent(actor, k -> new ArrayList<>());
    }

    JsonObject myLove(Map<String, String> p, String base) {
        List<Integer> ids = new ArrayList<>(collection(p));
        Collections.reverse(ids);
        JsonArray data = new JsonArray();
        for (int id : slice(ids, p)) {
            JsonObject m = music.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("musicId", id);
            o.addProperty("platform", m.get("platform").getAsInt());
            o.addProperty("musicName", m.get("name").getAsString());
            o.addProperty("musicAudio", base + "/fm/files/" + m.get("audio").getAsString());
            o.addProperty("musicImage", base + "/fm/files/" + m.get("image").getAsString());
            data.add(o);
        }
        return ok("成功", data);
    }

    JsonObject myLoveCancel(Map<String, String> p) {
        Integer id = number(p.get("id"));
        if (id != null && collection(p).remove(id)) {
            count(music.get(id), "love", -1);
        }
        return ok("已取消收藏", null);
    }

    JsonObject report(Map<String, String> p) {
        Integer ad = number(p.get("titleId"));
        if (ad != null) {
            adClicks.merge(ad, 1, Integer::sum);
        }
        log.add(p.get("method") + " " + new TreeMap<>(p));
        return ok("成功", null);
    }

    static Integer number(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static <T> List<T> slice(List<T> all, Map<String, String> p) {
        Integer page = number(p.get("page")), size = number(p.get("pageSize"));
        int from = Math.max(0, (page == null ? 1 : page) - 1) * (size == null ? 10 : size);
        int to = Math.min(all.size(), from + (size == null ? 10 : size));
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, to);
    }

    JsonObject ads(Map<String, String> p, String base) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("flag").getAsBoolean() && ad.get("platform").getAsString().equals(p.get("platform"))) {
                list.add(ad);
            }
        }
        list.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject ad : list) {
            JsonObject o = ad.deepCopy();
            o.remove("platform");
            o.addProperty("img", base + "/fm/files/" + ad.get("img").getAsString());
            data.add(o);
        }
        return ok("成功", data);
    }

    static long millis(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad date in catalogue: " + day);
        }
    }

    /** Music of one kind (or the recommended ones when kind is null), newest first. */
    List<JsonObject> filter(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : music.values()) {
            boolean in = kind == null ? m.get("recommend").getAsBoolean() : m.getAsJsonArray("kinds").contains(JsonParser.parseString(kind));
            if (in) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(millis(b.get("createTime").getAsString()), millis(a.get("createTime").getAsString())));
        return list;
    }

    JsonObject page(Map<String, String> p, List<JsonObject> list, String base) {
        JsonArray data = new JsonArray();
        for (JsonObject m : slice(list, p)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "platform", "name"}) {
                o.add(k, m.get(k));
            }
            o.addProperty("image", base + "/fm/files/" + m.get("image").getAsString());
            o.addProperty("audio", base + "/fm/files/" + m.get("audio").getAsString());
            for (String k : new String[]{"audioTime", "content", "state", "recommend"}) {
                o.add(k, m.get(k));
            }
            for (String k : new String[]{"used", "love", "share", "download", "comment"}) {
                o.addProperty(k, m.has(k) ? m.get(k).getAsInt() : 0);
            }
            for (String k : new String[]{"author", "release", "website"}) {
                o.add(k, m.get(k));
            }
            o.addProperty("createTime", millis(m.get("createTime").getAsString()));
            JsonArray types = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("kinds")) {
                JsonObject t = new JsonObject();
                t.add("id", id);
                t.add("name", kinds.get(id.getAsInt()).get("name"));
                types.add(t);
            }
            o.add("type", types);
            data.add(o);
        }
        return ok("成功", data);
    }

    JsonObject kinds(Map<String, String> p, String base) {
        List<JsonObject> list = new ArrayList<>(kinds.values());
        list.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject k : slice(list, p)) {
            JsonObject o = new JsonObject();
            o.add("id", k.get("id"));
            o.add("name", k.get("name"));
            o.addProperty("image", base + "/fm/files/" + k.get("image").getAsString());
            o.addProperty("number", filter(k.get("id").getAsString()).size());
            for (String c : new String[]{"used", "share", "download", "comment"}) {
                o.addProperty(c, k.has(c) ? k.get(c).getAsInt() : 0);
            }
            o.add("sort", k.get("sort"));
            o.addProperty("createTime", millis(k.get("createTime").getAsString()));
            data.add(o);
        }
        return ok("成功", data);
    }

    static final String[] ACTIONS = {null, "used", "download", "share", "love", "comment"};

    static void count(JsonObject o, String counter, int by) {
        if (o != null) {
            o.addProperty(counter, Math.max(0, (o.has(counter) ? o.get(counter).getAsInt() : 0) + by));
        }
    }

    JsonObject musicUpload(Map<String, String> p) {
        Integer id = number(p.get("id")), action = number(p.get("usdMethod"));
        JsonObject m = id == null ? null : music.get(id);
        if (m == null || action == null || action < 1 || action > 5) {
            return fail("节目或行为无效", null);
        }
        count(m, ACTIONS[action], 1);
        Integer typeId = number(p.get("typeId"));
        if (typeId != null && kinds.containsKey(typeId)) {
            count(kinds.get(typeId), ACTIONS[action], 1);
        } else {
            for (JsonElement k : m.getAsJsonArray("kinds")) {
                count(kinds.get(k.getAsInt()), ACTIONS[action], 1);
            }
        }
        if (action == 4) {
            List<Integer> c = collection(p);
            if (!c.contains(id)) {
                c.add(id);
            }
        }
        log.add("main.musicUpload " + new TreeMap<>(p));
        return ok("成功", null);
    }

    JsonObject version(String base) {
        JsonObject v = catalogue.getAsJsonObject("version").deepCopy();
        v.addProperty("apkurl", base + "/fm/files/" + v.remove("apk").getAsString());
        return ok("成功", v);
    }

    /** Multipart upload: stores the part named attachment under a new name. */
    JsonObject upload(Map<String, String> p, String base, HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        if (b < 0) {
            return fail("没有文件", null);
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"attachment\"")) {
                continue;
            }
            String headers = part.substring(0, head);
            int dot = headers.indexOf("filename=\"") < 0 ? -1 : headers.lastIndexOf('.');
            String ext = dot < 0 ? "" : headers.substring(dot, headers.indexOf('"', dot)).replaceAll("[^.A-Za-z0-9]", "");
            String content = part.substring(head + 4, part.length() - 2);
            String name = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ext;
            Files.write(new File(uploads, name).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject data = new JsonObject();
            data.addProperty("fileName", name);
            data.addProperty("fileUrl", base + "/fm/files/upload/" + name);
            return ok("上传成功", data);
        }
        return fail("没有文件", null);
    }

    /** Static files with an exact length, and byte ranges for the player. */
    void file(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/fm/files/".length());
            File f = path.startsWith("upload/") ? new File(uploads, path.substring(7)) : new File(dir, "files/" + path);
            if (path.contains("..") || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            String name = f.getName();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            int length = data.length - from;
            ex.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
            OutputStream out = ex.getResponseBody();
            out.write(data, from, length);
        } finally {
            ex.close();
        }
    }

}
