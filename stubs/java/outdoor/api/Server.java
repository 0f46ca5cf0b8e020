/*
 * 替身：代替 App 的 HTTP 后端（HttpApi 里 "outdoor/api/..." 的 125 个接口，base URL "http://localhost:8686/"），
 * 该后端无法获得。本类是核心：本机回环上的 HTTP 服务，内存里保存用户、会话(token)、目录、订单、余额与积分，
 * 启动/重置时从 stubs/seed.json 读入，按当前状态以 ResultData 信封 {status, msg, data} 作答。
 * 短信网关只打印到 System.out，并可由 lastSms(phone) 读到最后一个验证码。
 *
 * 启动: main（无参数）或 Server.start()（幂等，返回时已在监听）；Server.reset() 回到种子状态；Server.stop()。
 * 系统属性: outdoor.port（默认 8686，0 = 任意空闲端口）、outdoor.seed（默认 stubs/seed.json，找不到再读类路径 /seed.json）。
 *
 * 给各领域类的用法（各类 import static outdoor.api.Server.*）:
 *  - 登记: 在 registerAll() 里加一行 Xxx.register()；Xxx.register() 里 on("activity/activityList", r -> ...)，
 *    路径相对 outdoor/api/；处理器返回信封: ok() = data {}（FunctionType）, ok(data), fail(msg) = status 0,
 *    reply(status, msg, data)（如支付接口的 2）, expired() = 401。也可 throw error(msg) / check(条件, msg)。
 *    files("/outdoor/xxx/", name -> bytes) 以 GET 提供文件（null = 404）。
 *  - 参数: Req r 合并了查询串、urlencoded 表单与 multipart 文本段: r.str(k)（缺省为 null）, r.has(k)（非空）,
 *    r.num(k, def), r.dec(k, def), r.city(k)（空/全国 = null，去掉末尾“市”）, r.file(k), r.fileName(k)；page(list, r) 分页。
 *  - 用户: requireUser(r) 返回 users 里的记录，token 缺失/未知/过期时以 401 结束；optUser(r) 同上但返回 null；
 *    session(r) 是会话记录 {token, userId | thirdKey, expires}；newSession("userId", id) 发新 token。
 *  - 存储: 具名集合 = List<JsonObject>，种子里每个顶层数组，或顶层对象（按领域分节）里的每个数组，都是一个集合，
 *    集合名全局唯一。list(name) 取可改的列表（无则为空）, find(name, 字段, 值), where(name, 字段, 值)（按字符串比较）,
 *    add(name, obj), remove(name, obj), newId()（>100000 的数字串，种子 id 请用更小的数）, conf(confKey)。
 *    字段: str(o, f), num(o, f), dec(o, f), obj(k1, v1, k2, v2...) 建对象, money(d) -> "99.00", now(), date(天数偏移)。
 *    支付: debit(用户, 余额字段, 安全密码, 元) 余额扣款; wxPay(单号), aliPay(单号, 元) 第三方待支付凭据。
 *    种子字符串里 "$base/" 换成本服务的 base URL（base()）, 开头的 "$day+N"/"$day-N" 换成今天起 N 天的 yyyy-MM-dd。
 *    图片: "$base/outdoor/img/任意名.png" 由 Uploads 现场生成; 上传的 key -> URL 用 Uploads.url(keyOrUrl)。
 *  - 所有处理器在同一把锁（Server.class）下串行执行，无需再加锁。
 */
package outdoor.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    public interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    public interface Files {
        byte[] get(String name) throws IOException;
    }

    /** 以现成的信封结束处理器（fail / expired）。 */
    public static class Failure extends RuntimeException {
        final JsonObject reply;

        Failure(JsonObject reply) {
            super(reply.get("msg").getAsString(), null, false, false);
            this.reply = reply;
        }
    }

    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final long DAY = 24 * 3600 * 1000L;
    static final Pattern DAY_MARK = Pattern.compile("\\$day([+-]\\d+)");
    static final Map<String, Handler> routes = new HashMap<>();
    static final Map<String, Files> files = new LinkedHashMap<>();
    static final Map<String, List<JsonObject>> store = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();     // 上传的文件: key -> 字节
    static final Map<String, String> sms = new HashMap<>();         // 手机号 -> 最后发出的验证码
    static long seq;
    static HttpServer http;
    static int port;

    static void registerAll() {
        Accounts.register();
        Configs.register();
        Uploads.register();
        Searches.register();
        Activities.register();
        Orders.register();
        Stays.register();
        Gifts.register();
        Wallets.register();
        Profiles.register();
    }

    public static void main(String[] args) {
        start();
        System.out.println("后端替身已启动: " + base() + "outdoor/api/  (种子用户 13800000000 / 123456)");
    }

    public static synchronized void start() {
        if (http != null)
            return;
        if (routes.isEmpty())
            registerAll();
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("outdoor.port", 8686)), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = http.getAddress().getPort();
        reset();
        http.createContext("/", Server::exchange);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null)
            http.stop(0);
        http = null;
    }

    /** 丢掉全部状态（会话、上传、验证码），重新读入种子。 */
    public static synchronized void reset() {
        store.clear();
        uploads.clear();
        sms.clear();
        seq = 100000;
        JsonObject seed = new JsonParser().parse(readSeed()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray())
                load(e.getKey(), e.getValue().getAsJsonArray());
            else if (e.getValue().isJsonObject())
                for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet())
                    if (c.getValue().isJsonArray())
                        load(c.getKey(), c.getValue().getAsJsonArray());
        }
    }

    public static synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    public static String base() {
        return "http://localhost:" + port + "/";
    }

    static String readSeed() {
        String path = System.getProperty("outdoor.seed", "stubs/seed.json");
        try (InputStream in = new File(path).exists() ? new FileInputStream(path) : Server.class.getResourceAsStream("/seed.json")) {
            if (in == null)
                throw new IllegalStateException("找不到种子数据 " + path);
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void load(String name, JsonArray items) {
        for (JsonElement el : items)
            list(name).add(fill(el.deepCopy()).getAsJsonObject());
    }

    static JsonElement fill(JsonElement el) {
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet())
                e.setValue(fill(e.getValue()));
        } else if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < a.size(); i++)
                a.set(i, fill(a.get(i)));
        } else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            String s = el.getAsString().replace("$base/", base());
            Matcher m = DAY_MARK.matcher(s);
            if (m.lookingAt())
                s = date(Integer.parseInt(m.group(1))) + s.substring(m.end());
            return new JsonPrimitive(s);
        }
        return el;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        String type = "application/json;charset=utf-8";
        if (path.startsWith("/outdoor/api/")) {
            out = gson.toJson(call(path.substring("/outdoor/api/".length()), new Req(ex))).getBytes(StandardCharsets.UTF_8);
        } else {
            for (Map.Entry<String, Files> f : files.entrySet())
                if (path.startsWith(f.getKey()))
                    synchronized (Server.class) {
                        out = f.getValue().get(path.substring(f.getKey().length()));
                    }
            type = out != null && out.length > 3 && out[1] == 'P' ? "image/png" : "image/jpeg";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null)
            ex.getResponseBody().write(out);
        ex.close();
    }

    static JsonObject call(String path, Req r) {
        Handler h = routes.get(path);
        JsonObject env;
        synchronized (Server.class) {
            try {
                env = h == null ? fail("暂不支持该功能") : h.handle(r);
            } catch (Failure f) {
                env = f.reply;
            } catch (Exception e) {
                e.printStackTrace();
                env = fail("服务器繁忙，请稍后再试");
            }
        }
        int status = env.get("status").getAsInt();
        System.out.println("[api] " + path + (h == null ? " (未实现)" : "") + " -> " + status + (status == 1 ? "" : " " + env.get("msg").getAsString()));
        return env;
    }

    // ---- 登记 ----

    public static void on(String path, Handler h) {
        routes.put(path, h);
    }

    public static void files(String prefix, Files f) {
        files.put(prefix, f);
    }

    // ---- 信封 ----

    public static JsonObject reply(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null)
            o.add("data", gson.toJsonTree(data));
        return o;
    }

    public static JsonObject ok() {
        return ok(null);
    }

    public static JsonObject ok(Object data) {
        return reply(1, "成功", data == null ? new JsonObject() : data);
    }

    public static JsonObject fail(String msg) {
        return reply(0, msg, null);
    }

    public static JsonObject expired() {
        return reply(401, "登录过期，请重新登录", null);
    }

    public static Failure error(String msg) {
        return new Failure(fail(msg));
    }

    public static void check(boolean ok, String msg) {
        if (!ok)
            throw error(msg);
    }

    // ---- 会话 ----

    public static String newSession(String field, String value) {
        String token = UUID.randomUUID().toString().replace("-", "");
        add("sessions", obj("token", token, field, value, "expires", System.currentTimeMillis() + 30 * DAY));
        return token;
    }

    /** token 对应的未过期会话（用户会话或第三方待绑定会话），否则 null；有效期顺延 30 天。 */
    public static JsonObject session(Req r) {
        String token = r.str("token");
        JsonObject s = token == null ? null : find("sessions", "token", token);
        if (s == null || s.get("expires").getAsLong() < System.currentTimeMillis())
            return null;
        s.addProperty("expires", System.currentTimeMillis() + 30 * DAY);
        return s;
    }

    public static JsonObject optUser(Req r) {
        JsonObject s = session(r);
        return s == null || !s.has("userId") ? null : find("users", "userId", str(s, "userId"));
    }

    public static JsonObject requireUser(Req r) {
        JsonObject u = optUser(r);
        if (u == null)
            throw new Failure(expired());
        return u;
    }

    // ---- 存储 ----

    public static List<JsonObject> list(String name) {
        List<JsonObject> l = store.get(name);
        if (l == null)
            store.put(name, l = new ArrayList<>());
        return l;
    }

    public static JsonObject find(String name, String field, Object value) {
        for (JsonObject o : list(name))
            if (eq(o, field, value))
                return o;
        return null;
    }

    public static List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(name))
            if (eq(o, field, value))
                l.add(o);
        return l;
    }

    public static JsonObject add(String name, JsonObject o) {
        list(name).add(o);
        return o;
    }

    public static void remove(String name, JsonObject o) {
        list(name).removeIf(x -> x == o);
    }

    public static String newId() {
        return String.valueOf(++seq);
    }

    public static String conf(String key) {
        JsonObject c = find("configuration", "confKey", key);
        return c == null ? null : str(c, "confValue");
    }

    // ---- 字段与格式 ----

    public static boolean eq(JsonObject o, String field, Object value) {
        String v = str(o, field);
        return v != null && value != null && v.equals(String.valueOf(value));
    }

    public static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String str(JsonObject o, String f) {
        JsonElement v = o.get(f);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    public static int num(JsonObject o, String f) {
        try {
            return o.get(f).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double dec(JsonObject o, String f) {
        try {
            return o.get(f).getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    public static <T> List<T> page(List<T> all, Req r) {
        int size = r.num("pageSize", r.num("rows", 10)), page = r.num("page", r.num("pageNo", 1));
        size = size > 0 ? size : 10;
        int from = Math.min(all.size(), Math.max(0, page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    public static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** 金额取到分。 */
    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** 余额支付: 校验安全密码与余额（差一分以内算够，抵消浮点误差）后从 field（walletMoney / giftBalance）扣款。 */
    static void debit(JsonObject u, String field, String password, double amount) {
        check(!blank(str(u, "payPassword")), "请先设置安全密码");
        check(eq(u, "payPassword", password), "安全密码错误");
        check(dec(u, field) >= amount - 0.001, "余额不足");
        u.addProperty(field, round(dec(u, field) - amount));
    }

    /** 微信支付的待支付凭据: PayReq 各字段的 JSON。本机没有支付网关，不会有到账通知。 */
    static String wxPay(String tradeNo) {
        // The sign field is a placeholder, not the signature that WeChat Pay computes over these
        // fields, so the WeChat client cannot complete a payment with this request.
        String nonce = newId();
        return gson.toJson(obj("appid", "wx8686000000000000", "partnerid", "1868600000", "prepayid", "wx" + tradeNo + nonce,
                "noncestr", nonce, "package", "Sign=WXPay", "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "UNSIGNED" + nonce));
    }

    /** 支付宝的待支付订单串，同样没有网关确认。 */
    static String aliPay(String tradeNo, double yuan) {
        // The sign parameter is a fixed placeholder rather than the signature a real Alipay order
        // string carries, so the Alipay client cannot complete a payment with it.
        return "app_id=2086860000000000&method=alipay.trade.app.pay&out_trade_no=" + tradeNo + "&total_amount=" + money(yuan) + "&sign=UNSIGNED";
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** 短信网关替身: 打印将要发出的短信，记下验证码供 lastSms 读取。 */
    public static void sendSms(String phone, String code, String text) {
        sms.put(phone, code);
        System.out.println("[SMS] 发往 " + phone + ": " + text);
    }
}
