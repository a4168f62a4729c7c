/*
 * Stand-in for the app's backend: the server behind every URL of Conts and LibContants (and the
 * paths of APIService). A small com.sun.net.httpserver server on the loopback address; its state
 * lives in memory, its catalogue comes from /catalogue.json (stubs/data), and each answer is
 * computed from the request and that state. Orders stay unpaid: only markPaid(), a test's own
 * in-process call, pays one.
 * Run it with main([port]) (default: the port of "jalbedor.backend", 8765); tests call start(port) / stop()
 * and the readers below.
 */
package com.jalbedor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Lifetime VIP ends here. */
    private static final LocalDateTime LIFETIME = LocalDateTime.of(2099, 12, 31, 23, 59, 59);
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final String JSON = "application/json; charset=utf-8";
    private static BackendServer running;

    private final HttpServer http;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private JsonObject catalogue;
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    /** Users by identity: "dev:<deviceId>|<pkg>", "tel:<mobile>", "wx:<code>". */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<String[]> fileInfo = new ArrayList<>();
    private final List<byte[]> fileBytes = new ArrayList<>();
    private String lastTradeNo;

    private static class User {
        String id, token, mobile = "", nick = "", icon = "", sex = "", level = "";
        LocalDateTime vip, tokenExpiry;
        boolean hadNewTicket;
        final JsonArray tickets = new JsonArray();
    }

    private static class Order {
        String tradeNo, goodsId, goodsName, money, remark, payType, status = "";
        User user;
        int periodDays;
        boolean paid;
    }

    private static class Req {
        String path, type, base;
        byte[] body;
        final Map<String, String> p = new LinkedHashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        reload();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    // region in-process API for tests

    public static void main(String[] args) throws IOException {
        // port: the argument, else that of the library's setting "jalbedor.backend" (default 8765)
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("jalbedor.backend", "http://127.0.0.1:8765/")).getPort();
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public static synchronized void start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private static BackendServer server() {
        if (running == null) {
            throw new IllegalStateException("backend stand-in not started");
        }
        return running;
    }

    /** Forgets every user, order, code and request, and reloads the catalogue. */
    public static void reset() {
        BackendServer s = server();
        synchronized (s) {
            s.requests.clear();
            s.users.clear();
            s.byToken.clear();
            s.byId.clear();
            s.smsCodes.clear();
            s.orders.clear();
            s.usedCodes.clear();
            s.fileInfo.clear();
            s.fileBytes.clear();
            s.lastTradeNo = null;
            s.reload();
        }
    }

    /** The parameters (query, form or JSON fields) of each request to a path (or full URL), oldest first. */
    public static List<Map<String, String>> requests(String pathOrUrl) {
        String path = pathOrUrl.contains("://") ? URI.create(pathOrUrl).getPath() : pathOrUrl.split("\\?")[0];
        BackendServer s = server();
        synchronized (s) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : s.requests.getOrDefault(path, new ArrayList<>())) {
                out.add(new LinkedHashMap<>(m));
            }
            return out;
        }
    }

    /** The last SMS code sent to a mobile, or null. */
    public static String lastSmsCode(String mobile) {
        BackendServer s = server();
        synchronized (s) {
            return s.smsCodes.get(mobile);
        }
    }

    public static String lastTradeNo() {
        BackendServer s = server();
        synchronized (s) {
            return s.lastTradeNo;
        }
    }

    /** An order's goodsId, goodsName, money, remark, payType, status (as the client reported it), paid, token; or null. */
    public static Map<String, String> order(String tradeNo) {
        BackendServer s = server();
        synchronized (s) {
            Order o = s.orders.get(tradeNo);
            if (o == null) {
                return null;
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("goodsId", o.goodsId);
            m.put("goodsName", o.goodsName);
            m.put("money", o.money);
            m.put("remark", o.remark);
            m.put("payType", o.payType);
            m.put("status", o.status);
            m.put("paid", String.valueOf(o.paid));
            m.put("token", o.user.token);
            return m;
        }
    }

    /**
     * The only way an order becomes paid: extends its user's VIP by the goods' period (lifetime:
     * to 2099) and marks the ticket named in its remark used. False for an unknown or paid order.
     */
    public static boolean markPaid(String tradeNo) {
        BackendServer s = server();
        synchronized (s) {
            Order o = s.orders.get(tradeNo);
            if (o == null || o.paid) {
                return false;
            }
            o.paid = true;
            addVip(o.user, o.periodDays, o.goodsName);
            JsonObject ticket = heldTicket(o.user, o.remark);
            if (ticket != null) {
                ticket.addProperty("IsUsed", true);
            }
            System.out.println("[backend stand-in] order " + tradeNo + " paid");
            return true;
        }
    }

    /** The live catalogue (a fresh copy per start or reset): a test may edit it. */
    public static JsonObject catalogue() {
        return server().catalogue;
    }

    // endregion

    private void reload() {
        InputStream in = BackendServer.class.getResourceAsStream("/catalogue.json");
        if (in == null) {
            throw new IllegalStateException("/catalogue.json not on the classpath (stubs/data)");
        }
        catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private synchronized void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            r.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
            r.body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            if (r.type.contains("x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
            } else if (r.type.contains("json") && r.body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        r.p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            requests.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.p);
            reply = route(r);
            if (reply == null) {
                reply = new Reply(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req r) {
        switch (r.path) {
            case "/cs/api/User/DeviceRegist": return json(deviceRegist(r));
            case "/cs/api/User/GetVcode": return json(sendCode(r));
            case "/cs/api/User/PhoneLogin": return json(phoneLogin(r));
            case "/cs/api/User/MobileOneClickLogin": return json(oneClickLogin(r));
            case "/cs/api/User/WxLogin": return json(wxLogin(r));
            case "/cs/api/User/Register": return json(register(r));
            case "/cs/api/User/GetUserInfo": return json(userInfo(r));
            case "/cs/api/User/UpdateUser": return json(updateUser(r));
            case "/cs/api/App/GetChannelByPkg":
            case "/cs/api/App/GetChannelByParam": return json(channel(r));
            case "/cs/api/App/GetSwitchConfig":
            case "/cs/api/App/GetMusicSwitch": return json(appSwitch(r));
            case "/appin/api/WifiTask/getAppUserIsFreeEncry":
                return json(res(200, "ok", "Data", cat(r.get("PackageName"), "IsFree")));
            case "/cs/api/Vip/GetPrices": return json(res(200, "ok", "Detail", cat(pkg(r), "Packages")));
            case "/cs/api/Vip/GetVipDetailByLevelId": return json(privileges(r));
            case "/cs/api/Vip/GetVipPermanentDetailByPkgName":
                return json(res(200, "ok", "Detail", named(cat(r.get("pkgName"), "LifetimePrivileges"))));
            case "/cs/api/Ticket/GetTicketListByPkgName": return json(res(200, "ok", "Detail", cat(r.get("pkgName"), "Tickets")));
            case "/cs/api/Ticket/GetTicketListByTokenUser": return json(userTickets(r));
            case "/cs/api/Ticket/InitUserTicket": return json(initTicket(r));
            case "/cs/api/Ticket/InsertUserTicket": return json(insertTicket(r));
            case "/cs/api/Ticket/Exchange": return json(exchangeCode(r));
            case "/cs/api/Pay/WxVipPay": return json(pay(r, "wx"));
            case "/cs/api/Pay/AliVipPay": return json(pay(r, "ali"));
            case "/cs/api/Pay/AliWapVipPay": return json(pay(r, "aliwap"));
            case "/cs/api/Pay/QueryTran": return json(queryTran(r));
            case "/cs/api/Pay/UpdatePayTransStatus": return json(payStatus(r));
            case "/cs/api/File/Upload": return json(upload(r));
            case "/fb/api/Feedback":
                return json(r.get("content").isEmpty() ? res(0, "反馈内容不能为空") : res(1, "感谢您的反馈"));
            case "/cs/api/Report/Event":
            case "/l/te/tk/event":
            case "/report/tracker":
            case "/report/sm": return json(res(200, "ok"));
            case "/report/idmap":
            case "/s/idmap": return idMap(r);
            case "/ad/order": // the shape of NewHttpResultBean; a host stores "data" under "NewsFeedData"
                return json(obj("code", 200, "msg", "ok", "data", cat(r.get("PackageName"), "AdOrder")));
            case "/private": return agreement(r);
            case "/pay/h5": return payPage(r);
            default: return r.path.startsWith("/files/") ? file(r) : null;
        }
    }

    // region users

    private User userFor(String key) {
        User u = users.get(key);
        if (u == null) {
            u = new User();
            u.id = "U" + (100001 + users.size());
            u.token = UUID.randomUUID().toString().replace("-", "");
            u.tokenExpiry = LocalDateTime.now().plusMonths(1);
            users.put(key, u);
            byToken.put(u.token, u);
            byId.put(u.id, u);
        }
        return u;
    }

    /** A user named by token, or else by user id. */
    private User anyUser(String tokenOrId) {
        User u = byToken.get(tokenOrId);
        return u != null ? u : byId.get(tokenOrId);
    }

    private JsonObject deviceRegist(Req r) {
        if (r.get("deviceId").isEmpty()) {
            return res(400, "缺少设备标识");
        }
        User u = userFor("dev:" + r.get("deviceId") + "|" + r.get("pkgname"));
        return res(200, "ok", "Token", u.token, "Userid", u.id);
    }

    private JsonObject sendCode(Req r) {
        String mobile = r.get("Mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return res(400, "手机号码格式错误");
        }
        String code = String.format("%05d", random.nextInt(100000));
        smsCodes.put(mobile, code);
        System.out.println("[backend stand-in] SMS code for " + mobile + ": " + code);
        return res(200, "验证码已发送");
    }

    private JsonObject phoneLogin(Req r) {
        String mobile = r.get("Mobile");
        String code = smsCodes.get(mobile);
        if (code == null) {
            return res(400, "请先获取验证码");
        }
        if (!code.equals(r.get("Vcode"))) {
            return res(400, "验证码错误");
        }
        return login(phoneUser(mobile), "登录成功");
    }

    /** The one-click token is Base64 of "phone=<number>". */
    private JsonObject oneClickLogin(Req r) {
        Map<String, String> q = decodeQuery(r.get("auth"));
        String mobile = q == null ? "" : String.valueOf(q.get("phone"));
        if (!MOBILE.matcher(mobile).matches()) {
            return res(400, "一键登录失败，请使用验证码登录");
        }
        return login(phoneUser(mobile), "登录成功");
    }

    private JsonObject wxLogin(Req r) {
        String code = r.get("Code");
        if (code.isEmpty()) {
            return res(400, "微信授权失败");
        }
        boolean isNew = !users.containsKey("wx:" + code);
        User u = userFor("wx:" + code);
        if (isNew) {
            u.nick = "微信用户" + Integer.toHexString(code.hashCode() & 0xffff);
        }
        return login(u, "登录成功");
    }

    private JsonObject register(Req r) {
        String mobile = r.get("Mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return res(400, "手机号码格式错误");
        }
        if (r.get("Password").length() < 6) {
            return res(400, "密码至少6位");
        }
        if (users.containsKey("tel:" + mobile)) {
            return res(409, "该手机号已注册");
        }
        User u = phoneUser(mobile);
        return login(u, "注册成功");
    }

    private User phoneUser(String mobile) {
        User u = userFor("tel:" + mobile);
        u.mobile = mobile;
        return u;
    }

    private JsonObject login(User u, String msg) {
        u.tokenExpiry = LocalDateTime.now().plusMonths(1);
        return res(200, msg, "Detail", obj("Token", u.token, "Userid", u.id, "Nickname", u.nick,
                "Headimgurl", u.icon, "Sex", u.sex, "Mobile", u.mobile));
    }

    private JsonObject userInfo(Req r) {
        User u = byToken.get(r.p.containsKey("token") ? r.get("token") : r.get("Token"));
        if (u == null) {
            return res(401, "登录已失效，请重新登录");
        }
        return res(200, "ok", "Detail", obj("NickName", u.nick, "Token", u.token, "Icon", u.icon, "Sex", u.sex,
                "UserId", u.id, "Mobile", u.mobile, "TokenExpired", u.tokenExpiry.format(DATE),
                "VIPExpired", u.vip == null ? "" : u.vip.format(DATE), "VIPLevelName", u.level));
    }

    /** Empty fields keep their value; Icon is a URL or Base64 image data (kept as a file). */
    private JsonObject updateUser(Req r) {
        User u = byToken.get(r.get("Token"));
        if (u == null) {
            return res(401, "登录已失效，请重新登录");
        }
        String icon = r.get("Icon");
        if (!icon.isEmpty() && !icon.startsWith("http")) {
            byte[] image = decodeBase64(icon);
            if (image == null || image.length == 0) {
                return res(400, "头像数据无效");
            }
            boolean png = image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P';
            icon = keepFile(r, png ? "avatar.png" : "avatar.jpg", png ? "image/png" : "image/jpeg", image);
        }
        if (!icon.isEmpty()) {
            u.icon = icon;
        }
        if (!r.get("NickName").isEmpty()) {
            u.nick = r.get("NickName");
        }
        if (!r.get("Sex").isEmpty()) {
            u.sex = r.get("Sex");
        }
        return res(200, "修改成功");
    }

    private static void addVip(User u, int days, String level) {
        if (LIFETIME.equals(u.vip)) {
            return;
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime from = u.vip != null && u.vip.isAfter(now) ? u.vip : now;
        u.vip = days <= 0 || from.plusDays(days).isAfter(LIFETIME) ? LIFETIME : from.plusDays(days);
        u.level = level;
    }

    // endregion

    // region catalogue

    private static String pkg(Req r) {
        return r.p.containsKey("pkgname") ? r.get("pkgname") : r.get("pkgName");
    }

    /** A catalogue value for a package, taken from "default" when the package has none. */
    private JsonElement cat(String pkg, String key) {
        JsonElement entry = catalogue.get(pkg);
        if (entry != null && entry.getAsJsonObject().has(key)) {
            return entry.getAsJsonObject().get(key);
        }
        return catalogue.getAsJsonObject("default").get(key);
    }

    /** The item of a catalogue list (any package) whose field equals id. */
    private JsonObject find(String list, String field, String id) {
        for (Map.Entry<String, JsonElement> e : catalogue.entrySet()) {
            JsonElement items = e.getValue().getAsJsonObject().get(list);
            if (items == null) {
                continue;
            }
            for (JsonElement item : items.getAsJsonArray()) {
                if (id.equals(item.getAsJsonObject().get(field).getAsString())) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray named(JsonElement names) {
        JsonArray out = new JsonArray();
        for (JsonElement n : names.getAsJsonArray()) {
            out.add(obj("DetailName", n.getAsString()));
        }
        return out;
    }

    private JsonObject channel(Req r) {
        String pkg = r.get("pkgName");
        return res(200, "ok", "Detail", obj("UserAgreementUrl", agreementUrl(r, "service", pkg),
                "PrivacyPolicyUrl", agreementUrl(r, "privacy", pkg), "ServiceTerms", agreementUrl(r, "vip", pkg),
                "Loginparam", cat(pkg, "Loginparam")));
    }

    private static String agreementUrl(Req r, String type, String pkg) {
        return r.base + "private?q=" + Base64.getEncoder().encodeToString(bytes("type=" + type + "&pkg=" + pkg));
    }

    private JsonObject appSwitch(Req r) {
        JsonElement open = cat(r.get("packageName"), "Switches").getAsJsonObject().get(r.get("switchType"));
        return res(200, "ok", "Data", open == null ? null : obj("SwitchType", r.get("switchType"), "IsOpen", open));
    }

    /** The level id the client sends is the goods id. */
    private JsonObject privileges(Req r) {
        for (Map.Entry<String, JsonElement> e : catalogue.entrySet()) {
            JsonObject all = e.getValue().getAsJsonObject().getAsJsonObject("Privileges");
            if (all != null && all.has(r.get("levelid"))) {
                return res(200, "ok", "Detail", named(all.get(r.get("levelid"))));
            }
        }
        return res(404, "没有该会员等级");
    }

    // endregion

    // region tickets

    private static JsonObject heldTicket(User u, String ticketId) {
        for (JsonElement t : u.tickets) {
            JsonObject held = t.getAsJsonObject();
            if (!held.get("IsUsed").getAsBoolean() && held.getAsJsonObject("TicketInfos").get("TicketId").getAsString().equals(ticketId)) {
                return held;
            }
        }
        return null;
    }

    private static void give(User u, JsonObject ticket, boolean used) {
        u.tickets.add(obj("IsUsed", used, "Money", ticket.get("TicketValue"), "TicketInfos", ticket.deepCopy()));
    }

    private JsonObject userTickets(Req r) {
        User u = anyUser(r.get("userId"));
        return u == null ? res(401, "用户不存在") : res(200, "ok", "Detail", u.tickets);
    }

    private JsonObject initTicket(Req r) {
        User u = anyUser(r.get("userid"));
        if (u == null) {
            return res(401, "用户不存在");
        }
        if (u.hadNewTicket) {
            return res(409, "已领取过新人券");
        }
        return res(200, "ok", "Detail", find("Tickets", "TicketId", cat(r.get("pkgName"), "NewUserTicket").getAsString()));
    }

    private JsonObject insertTicket(Req r) {
        User u = anyUser(r.get("userid"));
        JsonObject ticket = find("Tickets", "TicketId", r.get("ticketId"));
        if (u == null || ticket == null) {
            return res(404, u == null ? "用户不存在" : "优惠券不存在");
        }
        boolean isNewUserTicket = false;
        for (Map.Entry<String, JsonElement> e : catalogue.entrySet()) {
            JsonElement id = e.getValue().getAsJsonObject().get("NewUserTicket");
            isNewUserTicket |= id != null && id.getAsString().equals(r.get("ticketId"));
        }
        if (isNewUserTicket) {
            if (u.hadNewTicket) {
                return res(409, "已领取过新人券");
            }
            u.hadNewTicket = true;
        }
        give(u, ticket, "1".equals(r.get("isused")));
        return res(200, "领取成功");
    }

    private JsonObject exchangeCode(Req r) {
        User u = byToken.get(r.get("Token"));
        String code = r.get("Code");
        if (u == null) {
            return res(401, "请先登录");
        }
        if (code.isEmpty()) {
            return res(400, "请输入兑换码");
        }
        JsonObject grant = find("ExchangeCodes", "Code", code);
        if (grant == null) {
            return res(404, "兑换码无效");
        }
        if (!usedCodes.add(code)) {
            return res(409, "兑换码已使用");
        }
        if (grant.has("VipDays")) {
            addVip(u, grant.get("VipDays").getAsInt(), grant.get("LevelName").getAsString());
            return res(200, "兑换成功，获得" + grant.get("VipDays").getAsInt() + "天会员");
        }
        JsonObject ticket = find("Tickets", "TicketId", grant.get("TicketId").getAsString());
        give(u, ticket, false);
        return res(200, "兑换成功，获得优惠券", "Detail", ticket);
    }

    // endregion

    // region payment

    private JsonObject pay(Req r, String payType) {
        User u = byToken.get(r.get("token"));
        JsonObject goods = find("Packages", "GoodsId", r.get("goodsId"));
        if (u == null) {
            return res(401, "请先登录");
        }
        if (goods == null) {
            return res(404, "商品不存在");
        }
        double money;
        try {
            money = Double.parseDouble(r.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return res(400, "金额错误");
        }
        String remark = r.get("remark");
        if (!remark.isEmpty() && heldTicket(u, remark) == null) {
            return res(400, "优惠券不可用");
        }
        Order o = new Order();
        o.tradeNo = "JB" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (1000 + orders.size());
        o.goodsId = goods.get("GoodsId").getAsString();
        o.goodsName = goods.get("GoodsName").getAsString();
        o.periodDays = goods.get("PeriodDays").getAsInt();
        o.money = r.get("money");
        o.remark = remark;
        o.user = u;
        boolean h5 = "H5".equals(r.get("tradetype")) || "aliwap".equals(payType);
        o.payType = payType + (h5 && "wx".equals(payType) ? "h5" : "");
        orders.put(o.tradeNo, o);
        lastTradeNo = o.tradeNo;
        String page = r.base + "pay/h5?tradeNo=" + o.tradeNo;
        String pkg = pkg(r);
        String detail;
        if ("wx".equals(payType)) {
            JsonObject fields = h5 ? obj("mweb_url", page) : obj("appid", cat(pkg, "WxAppId"),
                    "partnerid", cat(pkg, "WxPartnerId"), "noncestr", Long.toHexString(random.nextLong()),
                    "timestamp", System.currentTimeMillis() / 1000, "prepayid", "wx" + o.tradeNo);
            if (!h5) {
                fields.addProperty("sign", sha256(fields.toString()));
            }
            detail = fields.toString();
        } else if (h5) {
            detail = page;
        } else {
            detail = "app_id=" + cat(pkg, "AliAppId").getAsString() + "&out_trade_no=" + o.tradeNo
                    + "&total_amount=" + o.money + "&subject=" + urlEncode(o.goodsName);
            detail += "&sign=" + sha256(detail);
        }
        System.out.println("[backend stand-in] order " + o.tradeNo + " created (unpaid): " + o.goodsName + " " + o.money);
        return res(200, "下单成功", "TradeNo", o.tradeNo, "Detail", detail);
    }

    private JsonObject queryTran(Req r) {
        Order o = orders.get(r.get("transno"));
        return o == null ? res(404, "订单不存在") : o.paid ? res(200, "支付成功") : res(402, "订单未支付");
    }

    /** Keeps the status the client reports; it never pays an order. */
    private JsonObject payStatus(Req r) {
        Order o = orders.get(r.get("out_trade_no"));
        if (o == null) {
            return res(404, "订单不存在");
        }
        o.status = r.get("status");
        return res(200, "已记录");
    }

    /** The H5 pay page: shows the order; its title says 已支付 only for a paid order. */
    private Reply payPage(Req r) {
        Order o = orders.get(r.get("tradeNo"));
        if (o == null) {
            return html(404, "订单不存在", "");
        }
        String state = o.paid ? "已支付" : "待支付";
        return html(200, state, "<p>订单号：" + o.tradeNo + "</p><p>商品：" + o.goodsName + "</p><p>金额：" + o.money
                + "元</p><p>支付方式：" + o.payType + "</p>");
    }

    // endregion

    // region reports, pages and files

    private Reply idMap(Req r) {
        Map<String, String> q = decodeQuery(r.get("q"));
        if (q == null || !q.containsKey("aid")) {
            return new Reply(400, JSON, bytes(res(400, "参数错误").toString()));
        }
        r.p.putAll(q);
        return json(res(200, "ok"));
    }

    private Reply agreement(Req r) {
        Map<String, String> q = decodeQuery(r.get("q"));
        if (q == null || !q.containsKey("type")) {
            return html(400, "参数错误", "");
        }
        r.p.putAll(q);
        JsonElement page = cat(q.getOrDefault("pkg", ""), "Agreements").getAsJsonObject().get(q.get("type"));
        if (page == null) {
            return html(404, "协议不存在", "");
        }
        return html(200, page.getAsJsonObject().get("title").getAsString(),
                "<p>" + page.getAsJsonObject().get("text").getAsString() + "</p>");
    }

    /** Multipart upload: keeps the file and answers its URL on this server. */
    private JsonObject upload(Req r) {
        int b = r.type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = r.type.substring(b + 9).split(";")[0].replace("\"", "");
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                String head = split < 0 ? "" : new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                r.p.put("file", name.group(1));
                return res(200, "上传成功", "Detail", keepFile(r, name.group(1),
                        type.find() ? type.group(1) : "application/octet-stream", data.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return res(400, "没有文件");
    }

    private String keepFile(Req r, String name, String type, byte[] data) {
        fileInfo.add(new String[]{name, type});
        fileBytes.add(data);
        return r.base + "files/" + (fileBytes.size() - 1) + "/" + urlEncode(name);
    }

    private Reply file(Req r) {
        String[] parts = r.path.split("/");
        int i = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : -1;
        if (i < 0 || i >= fileBytes.size()) {
            return null;
        }
        return new Reply(200, fileInfo.get(i)[1], fileBytes.get(i));
    }

    // endregion

    // region helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v == null ? null : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** A backend answer: Code (200 on success), Msg and the extra fields. */
    private static JsonObject res(int code, String msg, Object... more) {
        JsonObject o = obj(more);
        o.addProperty("Code", code);
        o.addProperty("Msg", msg);
        return o;
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, JSON, bytes(o.toString()));
    }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>"));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Base64 as clients send it in a query (a '+' may arrive as a space, URL-safe letters, no padding). */
    private static byte[] decodeBase64(String s) {
        String t = s.replace(' ', '+').replace('-', '+').replace('_', '/').replaceAll("[\\r\\n\\t]", "");
        while (t.length() % 4 != 0) {
            t += "=";
        }
        try {
            return Base64.getDecoder().decode(t);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A Base64 "k=v&k=v" text as a map, or null. */
    private static Map<String, String> decodeQuery(String b64) {
        byte[] raw = decodeBase64(b64);
        if (raw == null || raw.length == 0) {
            return null;
        }
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q.isEmpty() ? null : q;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes(s))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
