/*
 * Stand-in for the account and payment backend (a sign-in and billing service that can't be had
 * here): a small HTTP server on this machine that keeps apps, accounts, sub-accounts, roles,
 * coupons, orders and records in memory and answers the client's operations from what it is
 * sent. Every order stays unpaid unless it is covered by coins and coupons, or a test's own call
 * to markPaid pays it; a paid platform-coin recharge adds its amount to the coins. The operator's
 * site data (login config, pay channels, notices, contents, about) is the public `site` object. Each request is POST /{operation} with a JSON body and the
 * headers X-App-Id, X-Client-Key and X-Session; each answer is {"code","message","data"}; the
 * notices and the agreement texts need no session. GET /pay/{orderId}, an unpaid order's payment
 * URL, shows the order; GET /images/{name} is a placeholder picture for the banners it names.
 */
package com.dalrenex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class AccountBackend implements Closeable {
    private static final int PAGE_SIZE = 10;

    /** Refusal of an operation: its code and message go back to the client. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * The operator's data: "loginConfig" (object), "channels" and "coinChannels" (arrays of
     * {payKey,payType,payWay,payName,coinUrl}), "notices" and "news" (arrays of announcements),
     * "contents" (object from type to announcement), "about" (object) and "giftPacks" (array).
     */
    public final JSONObject site = new JSONObject();

    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> boxAuths = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final JSONArray feedback = new JSONArray();

    public AccountBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address that the client's setting points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public synchronized void addApp(String appId, String clientKey, String custId, String inviteCode) throws JSONException {
        apps.put(appId, new JSONObject().put("clientKey", clientKey).put("custId", custId).put("inviteCode", inviteCode));
    }

    /** The SMS text that a phone would receive: the last code sent to it, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The box app's part: an auth code and box token that stand for a signed-in box user. */
    public synchronized void addBoxAuth(String authCode, String boxToken, String username) {
        boxAuths.put(authCode + "\n" + boxToken, username);
    }

    /** A coupon given to an account by the operator; money in yuan. */
    public synchronized String grantCoupon(String username, String couponName, double money, String endTime) throws JSONException {
        String recordId = String.valueOf(ids.incrementAndGet());
        account(username).getJSONArray("coupons").put(new JSONObject().put("recordId", recordId)
                .put("couponName", couponName).put("money", money).put("residueMoney", money)
                .put("endTime", endTime).put("uses", new JSONArray()));
        return recordId;
    }

    /** Coins put on an account by the operator; yuan. */
    public synchronized void addCoins(String username, double coins, double boundCoins) throws JSONException {
        JSONObject account = account(username);
        account.put("coins", account.getDouble("coins") + coins).put("boundCoins", account.getDouble("boundCoins") + boundCoins);
    }

    /**
     * Only a test's own call pays an order. An order that names no character is a platform-coin
     * recharge (the client's source 3): its amount goes onto the account's coins.
     */
    public synchronized void markPaid(String orderId) throws JSONException {
        JSONObject order = orders.get(orderId);
        if (order != null && "PROCESSING".equals(order.getString("status"))) {
            order.put("status", "SUCCESS").put("message", "支付成功");
            JSONObject account = account(order.getString("username"));
            String amount = "+" + order.getLong("payableFen") / 100.0;
            record(account, "payRecords", order.getString("productName"), amount);
            if (order.getString("charId").isEmpty()) {
                account.put("coins", account.getDouble("coins") + order.getLong("payableFen") / 100.0);
                record(account, "coinRecords", order.getString("productName"), amount);
            }
        }
    }

    /** The operator takes a sub-account back (category 3) until its owner recovers it. */
    public synchronized void recycleSubAccount(String username, String name) throws JSONException {
        find(account(username).getJSONArray("subAccounts"), "name", name).put("category", 3);
    }

    public synchronized JSONArray roles(String username) throws JSONException {
        return account(username).getJSONArray("roles");
    }

    public synchronized JSONArray feedback() {
        return feedback;
    }

    private JSONObject account(String username) throws JSONException {
        JSONObject account = accounts.get(username);
        if (account == null) {
            throw new JSONException("no account " + username);
        }
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/pay/")) {
            payPage(exchange, path.substring("/pay/".length()));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/")) {
            image(exchange);
            return;
        }
        JSONObject answer;
        try {
            String operation = exchange.getRequestURI().getPath().substring(1);
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                Object data = answer(operation, body, exchange.getRequestHeaders().getFirst("X-App-Id"),
                        exchange.getRequestHeaders().getFirst("X-Client-Key"),
                        exchange.getRequestHeaders().getFirst("X-Session"));
                answer = new JSONObject().put("code", 0).put("message", "ok").put("data", data == null ? JSONObject.NULL : data);
            }
        } catch (Refusal refusal) {
            answer = error(refusal.code, refusal.getMessage());
        } catch (JSONException e) {
            answer = error(400, "请求格式错误");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page an unpaid order's payment URL opens: it shows the order and waits; paying is a test's own call. */
    private void payPage(HttpExchange exchange, String orderId) throws IOException {
        String body;
        synchronized (this) {
            JSONObject order = orders.get(orderId);
            body = order == null ? "<p>订单不存在</p>"
                    : "<h3>" + order.optString("productName") + "</h3><p>订单 " + orderId + "，应付 "
                    + order.optLong("payableFen") / 100.0 + " 元</p><p>" + order.optString("message") + "</p>";
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Any picture the site data names (an announcement's banner): one plain orange placeholder. */
    private static void image(HttpExchange exchange) throws IOException {
        BufferedImage picture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(new Color(230, 110, 20));
        graphics.fillRect(0, 0, 64, 32);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private Object answer(String op, JSONObject in, String appId, String clientKey, String session)
            throws Refusal, JSONException {
        JSONObject app = appId == null ? null : apps.get(appId);
        if (app == null || !app.getString("clientKey").equals(clientKey)) {
            throw new Refusal(1001, "应用不存在或密钥错误");
        }
        switch (op) {
            case "init":
                return new JSONObject().put("custId", app.getString("custId")).put("inviteCode", app.getString("inviteCode"))
                        .put("status", app.getString("custId").isEmpty() ? "NOT_FOUND" : "FOUND");
            case "fetchLoginConfig":
                return site.optJSONObject("loginConfig") == null ? new JSONObject() : site.getJSONObject("loginConfig");
            case "accountLogin":
                return accountLogin(in.optString("account"), in.optString("password"));
            case "sendSmsCode":
                smsCodes.put(phone(in), String.format(Locale.US, "%06d", ids.incrementAndGet() % 1000000));
                return null;
            case "smsLogin":
                return phoneLogin(phone(in), in.optString("code"));
            // The notices and the agreement texts are shown before a login too.
            case "fetchNotices": {
                JSONArray list = site.optJSONArray(in.optBoolean("news") ? "news" : "notices");
                return page(list == null ? new JSONArray() : list, in.optInt("page", 1));
            }
            case "fetchContent": {
                JSONObject contents = site.optJSONObject("contents");
                JSONObject content = contents == null ? null : contents.optJSONObject(String.valueOf(in.optInt("type")));
                if (content == null) {
                    throw new Refusal(4040, "内容不存在");
                }
                return content;
            }
            case "loginWithBoxAuth": {
                String username = boxAuths.remove(in.optString("authCode") + "\n" + in.optString("boxToken"));
                if (username == null) {
                    throw new Refusal(2005, "盒子授权无效");
                }
                return accounts.containsKey(username) ? signIn(account(username)) : signIn(newAccount(username, ""));
            }
            default:
                break;
        }
        String username = session == null ? null : sessions.get(session);
        if (username == null) {
            throw new Refusal(2001, "登录已失效，请重新登录");
        }
        JSONObject account = account(username);
        switch (op) {
            case "logout":
                sessions.remove(session);
                return null;
            case "fetchSubAccounts":
                return account.getJSONArray("subAccounts");
            case "createSubAccount": {
                String name = in.optString("name").trim();
                if (name.length() < 2) {
                    throw new Refusal(3001, "小号名称至少 2 个字");
                }
                return addSub(account, name);
            }
            case "recoverSubAccount": {
                JSONObject sub = find(account.getJSONArray("subAccounts"), "id", in.optString("accountId"));
                if (sub == null || sub.getInt("category") != 3) {
                    throw new Refusal(3002, "没有可取回的小号");
                }
                sub.put("category", 0);
                return null;
            }
            case "fetchAccount":
                return accountInfo(account, in.optString("subAccountId"));
            case "updateNickname":
                account.put("nickname", in.optString("nickname")).put("signature", in.optString("signature"));
                return null;
            case "queryRealNameStatus":
                return account.getJSONObject("realName");
            case "submitRealName": {
                String realName = in.optString("realName").trim();
                String idCard = in.optString("idCard").trim();
                if (realName.length() < 2 || !idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
                    throw new Refusal(3003, "姓名或身份证号无效");
                }
                account.put("realName", new JSONObject().put("verified", true).put("realName", realName).put("idCard", idCard));
                return account.getJSONObject("realName");
            }
            case "bindPhone":
                checkCode(phone(in), in.optString("code"));
                account.put("phone", phone(in));
                return null;
            case "sendPasswordCode":
                if (account.getString("phone").isEmpty()) {
                    throw new Refusal(3004, "账号未绑定手机");
                }
                smsCodes.put(account.getString("phone"), String.format(Locale.US, "%06d", ids.incrementAndGet() % 1000000));
                return null;
            case "resetPassword":
                if (!account.getString("phone").equals(in.optString("phone"))) {
                    throw new Refusal(3005, "手机号与账号不符");
                }
                checkCode(in.optString("phone"), in.optString("code"));
                if (in.optString("password").length() < 6) {
                    throw new Refusal(3006, "密码至少 6 位");
                }
                account.put("password", in.optString("password"));
                return null;
            case "reportRole": {
                if (in.optString("charId").isEmpty() || in.optString("serverId").isEmpty()) {
                    throw new Refusal(3007, "角色信息不完整");
                }
                JSONArray roles = account.getJSONArray("roles");
                JSONObject role = find(roles, "charId", in.getString("charId"));
                if (role == null) {
                    roles.put(in);
                } else {
                    for (String key : new String[] {"serverId", "serverName", "roleName", "level", "combatPower", "vipLevel", "loginTime", "reportType"}) {
                        role.put(key, in.opt(key));
                    }
                }
                return null;
            }
            case "loadRoles":
                return account.getJSONArray("roles");
            case "loadChannels":
                return site.optJSONArray(in.optBoolean("noRole") ? "coinChannels" : "channels") == null
                        ? new JSONArray() : site.getJSONArray(in.optBoolean("noRole") ? "coinChannels" : "channels");
            case "loadWallet":
                return new JSONObject().put("coins", account.getDouble("coins"))
                        .put("boundCoins", account.getDouble("boundCoins")).put("discount", site.optDouble("discount", 10));
            case "fetchCoupons": {
                JSONArray usable = new JSONArray();
                JSONArray coupons = account.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    if (couponStatus(coupons.getJSONObject(i)) == 1) {
                        usable.put(coupons.getJSONObject(i));
                    }
                }
                return usable;
            }
            case "fetchCouponRecords": {
                JSONArray result = new JSONArray();
                JSONArray coupons = account.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    if (couponStatus(c) == in.optInt("status")) {
                        result.put(new JSONObject().put("id", c.getString("recordId")).put("title", c.getString("couponName"))
                                .put("detail", "余额 " + c.getDouble("residueMoney") + " 元，" + c.getString("endTime") + " 到期"));
                    }
                }
                return result;
            }
            case "fetchGiftPacks":
                return site.optJSONArray("giftPacks") == null ? new JSONArray() : site.getJSONArray("giftPacks");
            case "loadCouponRecords": {
                JSONObject coupon = find(account.getJSONArray("coupons"), "recordId", in.optString("couponId"));
                if (coupon == null) {
                    throw new Refusal(3008, "代金券不存在");
                }
                return coupon.getJSONArray("uses");
            }
            case "createOrder":
                return createOrder(account, in);
            case "queryOrder": {
                JSONObject order = orders.get(in.optString("orderId"));
                if (order == null || !order.getString("username").equals(username)) {
                    throw new Refusal(4004, "订单不存在");
                }
                return order;
            }
            case "getPayRecords":
                return page(account.getJSONArray("payRecords"), in.optInt("page", 1));
            case "getBalanceRecords":
                return page(account.getJSONArray(in.optBoolean("bind") ? "bindRecords" : "coinRecords"), in.optInt("page", 1));
            case "fetchAboutInfo":
                return site.optJSONObject("about") == null ? new JSONObject() : site.getJSONObject("about");
            case "submitFeedback":
                if (in.optString("content").trim().isEmpty()) {
                    throw new Refusal(3009, "请填写反馈内容");
                }
                feedback.put(in.put("username", username));
                return null;
            default:
                throw new Refusal(404, "未知接口 " + op);
        }
    }

    private static String phone(JSONObject in) throws Refusal {
        String phone = in.optString("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(2002, "手机号格式错误");
        }
        return phone;
    }

    private void checkCode(String phone, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Refusal(2003, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private JSONObject accountLogin(String username, String password) throws Refusal, JSONException {
        if (username.trim().isEmpty() || password.length() < 6) {
            throw new Refusal(2004, "账号或密码格式错误");
        }
        JSONObject account = accounts.get(username);
        if (account == null) {
            return signIn(newAccount(username, password));
        }
        if (!account.getString("password").equals(password)) {
            throw new Refusal(2006, "账号或密码错误");
        }
        return signIn(account);
    }

    private JSONObject phoneLogin(String phone, String code) throws Refusal, JSONException {
        checkCode(phone, code);
        for (JSONObject account : accounts.values()) {
            if (account.getString("phone").equals(phone)) {
                return signIn(account);
            }
        }
        return signIn(newAccount(phone, "").put("phone", phone));
    }

    private JSONObject newAccount(String username, String password) throws JSONException {
        JSONObject account = new JSONObject().put("userId", String.valueOf(ids.incrementAndGet()))
                .put("username", username).put("password", password).put("phone", "").put("nickname", username)
                .put("signature", "").put("avatarUrl", "").put("coins", 0.0).put("boundCoins", 0.0)
                .put("realName", new JSONObject().put("verified", false).put("realName", "").put("idCard", ""))
                .put("subAccounts", new JSONArray()).put("roles", new JSONArray()).put("coupons", new JSONArray())
                .put("payRecords", new JSONArray()).put("coinRecords", new JSONArray()).put("bindRecords", new JSONArray());
        addSub(account, username + "-1");
        accounts.put(username, account);
        return account;
    }

    private JSONArray addSub(JSONObject account, String name) throws JSONException {
        return account.getJSONArray("subAccounts").put(new JSONObject()
                .put("id", String.valueOf(ids.incrementAndGet())).put("name", name).put("category", 0));
    }

    private JSONObject signIn(JSONObject account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.getString("username"));
        return new JSONObject().put("userId", account.getString("userId")).put("token", token)
                .put("username", account.getString("username")).put("phone", account.getString("phone"));
    }

    /** The user centre shows the sub-account that the client entered, else the first one. */
    private static JSONObject accountInfo(JSONObject account, String subAccountId) throws JSONException {
        JSONArray subs = account.getJSONArray("subAccounts");
        JSONObject entered = find(subs, "id", subAccountId);
        return new JSONObject()
                .put("account", new JSONObject().put("username", account.getString("username"))
                        .put("nickname", account.getString("nickname")).put("avatarUrl", account.getString("avatarUrl"))
                        .put("phone", account.getString("phone")).put("signature", account.getString("signature")))
                .put("center", new JSONObject().put("accountName", account.getString("username"))
                        .put("subAccountName", entered != null ? entered.getString("name")
                                : subs.length() == 0 ? "" : subs.getJSONObject(0).getString("name"))
                        .put("avatarUrl", account.getString("avatarUrl"))
                        .put("coinBalance", String.valueOf(account.getDouble("coins"))).put("coinName", "平台币")
                        .put("bindBalance", String.valueOf(account.getDouble("boundCoins"))).put("bindCoinName", "绑定币")
                        .put("phone", account.getString("phone")).put("options", new JSONArray()));
    }

    /** 1 usable, 2 used up, 3 expired (endTime yyyy-MM-dd before today). */
    private static int couponStatus(JSONObject coupon) throws JSONException {
        if (coupon.getDouble("residueMoney") <= 0) {
            return 2;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return coupon.getString("endTime").compareTo(today) < 0 ? 3 : 1;
    }

    private JSONObject createOrder(JSONObject account, JSONObject in) throws Refusal, JSONException {
        long amountFen = in.optLong("amountFen");
        if (amountFen <= 0 || in.optString("productName").isEmpty()) {
            throw new Refusal(4001, "订单金额或商品无效");
        }
        double discount = in.optDouble("discount", 10);
        long dueFen = Math.round(amountFen * (discount > 0 && discount < 10 ? discount : 10) / 10.0);
        long coinFen = in.optLong("buyCoinFen");
        long boundFen = in.optLong("giveCoinFen");
        if (coinFen < 0 || boundFen < 0 || coinFen > Math.round(account.getDouble("coins") * 100)
                || boundFen > Math.round(account.getDouble("boundCoins") * 100)) {
            throw new Refusal(4002, "余额不足");
        }
        JSONArray uses = in.optJSONArray("coupons") == null ? new JSONArray() : in.getJSONArray("coupons");
        long couponFen = 0;
        for (int i = 0; i < uses.length(); i++) {
            JSONObject use = uses.getJSONObject(i);
            JSONObject coupon = find(account.getJSONArray("coupons"), "recordId", use.optString("recordId"));
            if (coupon == null || couponStatus(coupon) != 1 || use.optLong("moneyFen") > Math.round(coupon.getDouble("residueMoney") * 100)) {
                throw new Refusal(4003, "代金券不可用");
            }
            couponFen += use.optLong("moneyFen");
        }
        String orderId = "O" + ids.incrementAndGet();
        long payableFen = Math.max(0, dueFen - coinFen - boundFen - couponFen);
        String productName = in.getString("productName");
        for (int i = 0; i < uses.length(); i++) {
            JSONObject use = uses.getJSONObject(i);
            JSONObject coupon = find(account.getJSONArray("coupons"), "recordId", use.getString("recordId"));
            coupon.put("residueMoney", coupon.getDouble("residueMoney") - use.getLong("moneyFen") / 100.0);
            coupon.getJSONArray("uses").put(new JSONObject().put("id", orderId).put("title", productName)
                    .put("detail", "抵扣 " + use.getLong("moneyFen") / 100.0 + " 元"));
        }
        if (coinFen > 0) {
            account.put("coins", account.getDouble("coins") - coinFen / 100.0);
            record(account, "coinRecords", productName, "-" + coinFen / 100.0);
        }
        if (boundFen > 0) {
            account.put("boundCoins", account.getDouble("boundCoins") - boundFen / 100.0);
            record(account, "bindRecords", productName, "-" + boundFen / 100.0);
        }
        JSONObject order = new JSONObject().put("orderId", orderId).put("username", account.getString("username"))
                .put("productName", productName).put("charId", in.optString("charId"))
                .put("gameOrderNo", in.optString("gameOrderNo")).put("payableFen", payableFen)
                .put("isPc", 0).put("isPic", 0);
        if (payableFen == 0) {
            order.put("status", "SUCCESS").put("message", "支付成功").put("paymentUrl", "");
        } else {
            order.put("status", "PROCESSING").put("message", "等待支付").put("paymentUrl", url() + "pay/" + orderId);
        }
        orders.put(orderId, order);
        return order;
    }

    private static void record(JSONObject account, String list, String title, String amount) throws JSONException {
        account.getJSONArray(list).put(new JSONObject().put("title", title)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).put("amount", amount));
    }

    private static JSONObject page(JSONArray all, int page) throws JSONException {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + PAGE_SIZE); i++) {
            items.put(all.get(i));
        }
        return new JSONObject().put("items", items).put("hasMore", all.length() > from + PAGE_SIZE);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
