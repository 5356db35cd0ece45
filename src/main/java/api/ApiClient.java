/*
 * Turns each AccountApi method into one JSON POST. Each method builds a body with body(), picks a
 * Parser, and hands both to call(), which queues the work on a single worker thread where post()
 * performs the HTTP exchange. When the envelope's code is 0, the parser turns data into the
 * result, still on the worker thread, and the result or an SdkError is then posted to the main
 * looper. Because the worker runs one task at a time in submission order, a login queued before
 * other requests stores its token before those requests send it. sessionToken and accountInfo are
 * the state shared between calls.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.ChannelInfo;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.CouponUse;
import com.dalrenex.sdk.LoginResult;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.RoleInfo;
import com.dalrenex.sdk.SdkConfig;
import com.dalrenex.sdk.SdkError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.AccountInfo;
import model.Announcement;
import model.BalanceRecord;
import model.CouponRecord;
import model.LoginResultInfo;
import model.OptionItem;
import model.PlatformAccount;
import model.RealNameInfo;
import model.SdkSettings;
import model.ServiceInfo;
import model.UserCenterInfo;
import model.Wallet;

/**
 * 后台接口客户端：每个接口是一次 POST {baseUrl}{接口名}，请求体与应答均为 JSON，应答为
 * {"code":0,"message":"…","data":…}，code 非 0 即失败。请求在工作线程执行，结果回到主线程。
 */
public class ApiClient implements AccountApi {
    /**
     * Used for both the connect and the read timeout, so a request fails with NETWORK_ERROR when
     * connecting, or any single wait for response bytes, takes longer than 15000 ms.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Receives the whole envelope rather than just data, so each operation decides whether data is
     * an object, an array or ignored; it runs only after the code check passes.
     */
    private interface Parser<T> {
        T parse(JSONObject response) throws JSONException;
    }

    private interface ItemParser<T> {
        T parse(JSONObject item) throws JSONException;
    }

    private final String baseUrl;
    private final SdkConfig config;
    /**
     * One thread means requests never overlap and run in the order they were queued, so a slow
     * request delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Empty until a login parser stores a token; post() sends it as X-Session on every request,
     * including the login request itself.
     */
    private volatile String sessionToken = "";
    /**
     * Filled by a fully parsed fetchAccount response, and cleared by a new login or a confirmed
     * logout, so data from before the latest login is not kept.
     */
    private volatile UserCenterInfo accountInfo;

    public ApiClient(String baseUrl, SdkConfig config) {
        // Ensures one slash between the base and the operation name, so a base of "api" becomes
        // "api/" and init posts to "api/init".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.config = config;
    }

    @Override
    public void init(ApiCallback<ChannelInfo> callback) {
        // A missing status becomes NOT_FOUND; an unknown status name makes valueOf throw
        // IllegalArgumentException, which call() reports as a malformed-data SERVER_ERROR instead
        // of letting it escape the worker.
        call("init", new JSONObject(), r -> {
            JSONObject o = r.getJSONObject("data");
            return new ChannelInfo(o.optString("custId"), o.optString("inviteCode"),
                    ChannelInfo.Status.valueOf(o.optString("status", "NOT_FOUND")));
        }, callback);
    }

    @Override
    public void fetchLoginConfig(ApiCallback<SdkSettings> callback) {
        call("fetchLoginConfig", new JSONObject(), r -> {
            JSONObject o = r.getJSONObject("data");
            // optBoolean without a default yields false for absent flags, while phoneLogin
            // defaults to true; absent strings become "" and startPage becomes 0.
            return new SdkSettings(o.optBoolean("phoneLogin", true), o.optBoolean("userLogin"),
                    o.optBoolean("boxLogin"), o.optBoolean("register"), o.optBoolean("fastLogin"),
                    o.optBoolean("realNameRequired"), o.optString("logoUrl"), o.optString("boxAppName"),
                    o.optInt("startPage"));
        }, callback);
    }

    @Override
    public void accountLogin(String account, String password, ApiCallback<LoginResultInfo> callback) {
        // session() runs as the parser, so the token is stored on the worker thread before any
        // request queued after this one is sent.
        call("accountLogin", body("account", account, "password", password), this::session, callback);
    }

    @Override
    public void sendSmsCode(String phone, ApiCallback<Void> callback) {
        call("sendSmsCode", body("phone", phone), r -> null, callback);
    }

    @Override
    public void smsLogin(String phone, String code, ApiCallback<LoginResultInfo> callback) {
        call("smsLogin", body("phone", phone, "code", code), this::session, callback);
    }

    @Override
    public void loginWithBoxAuth(String authCode, String boxToken, ApiCallback<LoginResultInfo> callback) {
        call("loginWithBoxAuth", body("authCode", authCode, "boxToken", boxToken), this::session, callback);
    }

    /** 登录应答：记下会话，之后的请求都带上它。 */
    private LoginResultInfo session(JSONObject response) throws JSONException {
        // getJSONObject makes data mandatory: if it is missing, the call fails and the previous
        // token stays in place.
        JSONObject o = response.getJSONObject("data");
        LoginResultInfo info = new LoginResultInfo();
        info.userId = o.optString("userId");
        info.token = o.optString("token");
        info.username = o.optString("username");
        info.phone = o.optString("phone");
        // Stored before the callback is posted, so requests that the callback queues already carry
        // the new session.
        sessionToken = info.token;
        // Dropping the cached user-center data makes cachedAccountInfo throw until fetchAccount
        // runs again for the new account.
        accountInfo = null;
        return info;
    }

    @Override
    public void logout(ApiCallback<Void> callback) {
        // Cleanup happens inside the parser, so it runs only on code 0; a network error or a
        // rejected logout leaves the token and the cache as they were.
        call("logout", new JSONObject(), r -> {
            sessionToken = "";
            accountInfo = null;
            return null;
        }, callback);
    }

    @Override
    public void fetchSubAccounts(ApiCallback<List<PlatformAccount>> callback) {
        // list() requires data to be an array; an object or missing data fails the call as
        // malformed data rather than producing an empty list.
        call("fetchSubAccounts", new JSONObject(), list(ApiClient::platformAccount), callback);
    }

    @Override
    public void createSubAccount(String name, ApiCallback<List<PlatformAccount>> callback) {
        call("createSubAccount", body("name", name), list(ApiClient::platformAccount), callback);
    }

    /**
     * Absent fields become "" for strings and 0 for category, so one incomplete entry does not
     * fail the whole list.
     */
    private static PlatformAccount platformAccount(JSONObject o) {
        PlatformAccount account = new PlatformAccount();
        account.id = o.optString("id");
        account.name = o.optString("name");
        account.category = o.optInt("category");
        return account;
    }

    @Override
    public void recoverSubAccount(String accountId, ApiCallback<Void> callback) {
        call("recoverSubAccount", body("accountId", accountId), r -> null, callback);
    }

    @Override
    public void fetchAccount(ApiCallback<AccountInfo> callback) {
        // The sub-account id is read on the caller's thread when the request is queued, not when
        // it runs; with no login result it is sent as "".
        LoginResult login = BaiYouSdk.getInstance().getLoginResult();
        call("fetchAccount", body("subAccountId", login == null ? "" : login.subAccountId), r -> {
            JSONObject o = r.getJSONObject("data");
            // Both account and center are required; if either is missing, the call fails before
            // the cache is touched.
            JSONObject a = o.getJSONObject("account");
            AccountInfo account = new AccountInfo();
            account.username = a.optString("username");
            account.nickname = a.optString("nickname");
            account.avatarUrl = a.optString("avatarUrl");
            account.phone = a.optString("phone");
            account.signature = a.optString("signature");
            JSONObject c = o.getJSONObject("center");
            UserCenterInfo center = new UserCenterInfo();
            center.accountName = c.optString("accountName");
            center.subAccountName = c.optString("subAccountName");
            center.avatarUrl = c.optString("avatarUrl");
            center.coinBalance = c.optString("coinBalance");
            center.coinName = c.optString("coinName");
            center.bindBalance = c.optString("bindBalance");
            center.bindCoinName = c.optString("bindCoinName");
            center.phone = c.optString("phone");
            JSONArray options = c.optJSONArray("options");
            // The null check in the loop condition makes options optional: an absent array adds no
            // items, while an element that is not an object throws and fails the call.
            for (int i = 0; options != null && i < options.length(); i++) {
                JSONObject item = options.getJSONObject(i);
                center.options.add(new OptionItem(item.optString("key"), item.optString("title"),
                        item.optString("value"), item.optString("icon"), item.optString("alias")));
            }
            // Assigned only after every part has parsed, so a failure partway leaves the previous
            // cache intact.
            accountInfo = center;
            return account;
        }, callback);
    }

    @Override
    public UserCenterInfo cachedAccountInfo() {
        // Read once into a local so the null check and the return see the same value, even if a
        // login or logout on the worker thread clears the field meanwhile.
        UserCenterInfo info = accountInfo;
        if (info == null) {
            throw new IllegalStateException("account info not loaded");
        }
        return info;
    }

    @Override
    public void updateNickname(String nickname, String signature, ApiCallback<Void> callback) {
        call("updateNickname", body("nickname", nickname, "signature", signature), r -> null, callback);
    }

    @Override
    public void queryRealNameStatus(ApiCallback<RealNameInfo> callback) {
        call("queryRealNameStatus", new JSONObject(), ApiClient::realName, callback);
    }

    @Override
    public void submitRealName(String realName, String idCard, ApiCallback<RealNameInfo> callback) {
        call("submitRealName", body("realName", realName, "idCard", idCard), ApiClient::realName, callback);
    }

    private static RealNameInfo realName(JSONObject response) throws JSONException {
        JSONObject o = response.getJSONObject("data");
        RealNameInfo info = new RealNameInfo();
        info.verified = o.optBoolean("verified");
        info.realName = o.optString("realName");
        info.idCard = o.optString("idCard");
        return info;
    }

    @Override
    public void bindPhone(String phone, String code, ApiCallback<Void> callback) {
        call("bindPhone", body("phone", phone, "code", code), r -> null, callback);
    }

    @Override
    public void sendPasswordCode(String account, ApiCallback<Void> callback) {
        call("sendPasswordCode", body("account", account), r -> null, callback);
    }

    @Override
    public void resetPassword(String phone, String code, String password, ApiCallback<Void> callback) {
        call("resetPassword", body("phone", phone, "code", code, "password", password), r -> null, callback);
    }

    @Override
    public void reportRole(RoleInfo role, ApiCallback<Void> callback) {
        // Null string fields are sent as "" through body(); other values keep their own JSON type.
        JSONObject body = body("serverId", role.serverId, "serverName", role.serverName,
                "charId", role.charId, "roleName", role.roleName, "vipLevel", role.vipLevel,
                "openServerTime", role.openServerTime, "createTime", role.createTime,
                "loginTime", role.loginTime, "level", role.level, "combatPower", role.combatPower,
                "reportType", role.reportType);
        call("reportRole", body, r -> null, callback);
    }

    @Override
    public void loadRoles(ApiCallback<List<RoleInfo>> callback) {
        call("loadRoles", new JSONObject(), list(o -> new RoleInfo.Builder().serverId(o.optString("serverId"))
                .serverName(o.optString("serverName")).charId(o.optString("charId"))
                .roleName(o.optString("roleName")).level(o.optInt("level"))
                .combatPower(o.optLong("combatPower")).vipLevel(o.optString("vipLevel")).build()), callback);
    }

    @Override
    public void loadChannels(boolean noRole, ApiCallback<List<PaymentChannel>> callback) {
        call("loadChannels", body("noRole", noRole), list(o -> new PaymentChannel(o.optString("payKey"), o.optString("payType"),
                o.optString("payWay"), o.optString("payName"), o.optString("coinUrl"))), callback);
    }

    @Override
    public void loadWallet(ApiCallback<Wallet> callback) {
        call("loadWallet", new JSONObject(), r -> {
            JSONObject o = r.getJSONObject("data");
            Wallet wallet = new Wallet();
            // optDouble without a default returns NaN for an absent or non-numeric field, so
            // callers see NaN, not 0, when the server omits a value.
            wallet.discount = o.optDouble("discount");
            wallet.coins = o.optDouble("coins");
            wallet.boundCoins = o.optDouble("boundCoins");
            return wallet;
        }, callback);
    }

    @Override
    public void fetchCoupons(ApiCallback<List<CouponInfo>> callback) {
        call("fetchCoupons", new JSONObject(), list(o -> new CouponInfo(o.optString("recordId"),
                o.optString("couponName"), o.optDouble("residueMoney"), o.optDouble("money"),
                o.optString("endTime"))), callback);
    }

    @Override
    public void fetchCoupons(int status, ApiCallback<List<CouponRecord>> callback) {
        // This overload uses the fetchCouponRecords operation and the record shape, unlike the
        // no-argument fetchCoupons, which returns order-ready coupons.
        call("fetchCouponRecords", body("status", status), list(ApiClient::couponRecord), callback);
    }

    @Override
    public void fetchGiftPacks(ApiCallback<List<CouponRecord>> callback) {
        call("fetchGiftPacks", new JSONObject(), list(ApiClient::couponRecord), callback);
    }

    @Override
    public void loadCouponRecords(String couponId, ApiCallback<List<CouponRecord>> callback) {
        call("loadCouponRecords", body("couponId", couponId), list(ApiClient::couponRecord), callback);
    }

    private static CouponRecord couponRecord(JSONObject o) {
        CouponRecord record = new CouponRecord();
        record.id = o.optString("id");
        record.title = o.optString("title");
        record.detail = o.optString("detail");
        record.code = o.optString("code");
        return record;
    }

    @Override
    public void createOrder(PayRequest request, PaymentChannel channel, ApiCallback<PayResult> callback) {
        // String fields go through body(), so null becomes ""; the amounts are added afterwards
        // with put and keep their numeric types.
        JSONObject body = body("productName", request.productName, "charId", request.charId,
                "gameOrderNo", request.gameOrderNo, "channelWay", request.channelWay);
        try {
            body.put("amountFen", request.amountFen).put("discount", request.getDiscount())
                    .put("buyCoinFen", request.buyCoinFen).put("giveCoinFen", request.giveCoinFen);
            JSONArray coupons = new JSONArray();
            // Each chosen coupon becomes {"recordId":…,"moneyFen":…}; with no coupons, an empty
            // array is still sent.
            for (CouponUse coupon : request.getCoupons()) {
                coupons.put(new JSONObject().put("recordId", coupon.recordId).put("moneyFen", coupon.moneyFen));
            }
            body.put("coupons", coupons);
            // With no channel, the key is left out entirely rather than sent as null.
            if (channel != null) {
                body.put("channel", new JSONObject().put("payKey", channel.payKey)
                        .put("payType", channel.payType).put("payWay", channel.payWay));
            }
        } catch (JSONException e) {
            // This runs on the caller's thread before anything is queued, so a value that put
            // rejects, such as a NaN or infinite double, reaches the caller as an exception and
            // the callback is never invoked.
            throw new IllegalArgumentException(e);
        }
        call("createOrder", body, ApiClient::payResult, callback);
    }

    @Override
    public void queryOrder(String orderId, int source, ApiCallback<PayResult> callback) {
        call("queryOrder", body("orderId", orderId, "source", source), ApiClient::payResult, callback);
    }

    private static PayResult payResult(JSONObject response) throws JSONException {
        JSONObject o = response.getJSONObject("data");
        // status is mandatory: a missing or unknown name fails the call as malformed data, while
        // the other fields default to "" or 0.
        return new PayResult(o.optString("orderId"), PayResult.Status.valueOf(o.getString("status")),
                o.optString("message"), o.optString("paymentUrl"), o.optInt("isPc"), o.optInt("isPic"));
    }

    @Override
    public void getPayRecords(int page, PageCallback<BalanceRecord> callback) {
        page("getPayRecords", body("page", page), ApiClient::balanceRecord, callback);
    }

    @Override
    public void getBalanceRecords(boolean bind, int page, PageCallback<BalanceRecord> callback) {
        page("getBalanceRecords", body("bind", bind, "page", page), ApiClient::balanceRecord, callback);
    }

    private static BalanceRecord balanceRecord(JSONObject o) {
        BalanceRecord record = new BalanceRecord();
        record.title = o.optString("title");
        record.time = o.optString("time");
        record.amount = o.optString("amount");
        return record;
    }

    @Override
    public void fetchNotices(boolean news, int page, PageCallback<Announcement> callback) {
        page("fetchNotices", body("news", news, "page", page), ApiClient::announcement, callback);
    }

    @Override
    public void fetchContent(int type, ApiCallback<Announcement> callback) {
        call("fetchContent", body("type", type), r -> announcement(r.getJSONObject("data")), callback);
    }

    private static Announcement announcement(JSONObject o) {
        // Every field is optional: strings default to "" and numbers to 0, so sparse announcements
        // still parse.
        Announcement item = new Announcement(o.optString("id"), o.optString("title"),
                o.optString("content"), o.optString("date"), o.optInt("status"));
        item.url = o.optString("url");
        item.linkUrl = o.optString("linkUrl");
        item.jumpUrl = o.optString("jumpUrl");
        item.iconUrl = o.optString("iconUrl");
        item.imageUrl = o.optString("imageUrl");
        item.type = o.optString("type");
        item.jumpType = o.optString("jumpType");
        item.intervalMinutes = o.optInt("intervalMinutes");
        item.maxShowCount = o.optInt("maxShowCount");
        return item;
    }

    @Override
    public void fetchAboutInfo(ApiCallback<ServiceInfo> callback) {
        call("fetchAboutInfo", new JSONObject(), r -> {
            JSONObject o = r.getJSONObject("data");
            ServiceInfo info = new ServiceInfo();
            info.version = o.optString("version");
            info.phone = o.optString("phone");
            info.qq = o.optString("qq");
            info.serviceUrl = o.optString("serviceUrl");
            info.description = o.optString("description");
            info.footnote = o.optString("footnote");
            return info;
        }, callback);
    }

    @Override
    public void submitFeedback(String title, String content, int type, String contact, ApiCallback<Void> callback) {
        call("submitFeedback", body("title", title, "content", content, "type", type, "contact", contact),
                r -> null, callback);
    }

    /** 请求体：键与值交替给出，null 字符串记为空串。 */
    private static JSONObject body(Object... keysAndValues) {
        // Values keep their JSON type, so body("page", 2, "news", true) gives
        // {"page":2,"news":true}, while body("phone", null) gives {"phone":""}.
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A rejected value, such as a NaN or infinite double, becomes an unchecked exception
            // thrown on the caller's thread before any request is queued.
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static <T> Parser<List<T>> list(ItemParser<T> item) {
        return r -> items(r.getJSONArray("data"), item);
    }

    /**
     * Keeps server order; an element that is not an object throws JSONException and fails the
     * entire call instead of being skipped.
     */
    private static <T> List<T> items(JSONArray array, ItemParser<T> item) throws JSONException {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            result.add(item.parse(array.getJSONObject(i)));
        }
        return result;
    }

    /** 分页应答：data 为 {"items":[…],"hasMore":bool}。 */
    private <T> void page(String operation, JSONObject body, ItemParser<T> item, PageCallback<T> callback) {
        // A parser can return only one value, so the item list is put in this one-slot holder and
        // the parser returns hasMore instead.
        final List<List<T>> items = new ArrayList<List<T>>(1);
        call(operation, body, r -> {
            JSONObject o = r.getJSONObject("data");
            items.add(items(o.getJSONArray("items"), item));
            // Absent hasMore reads as false, which ends paging.
            return o.optBoolean("hasMore");
        }, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasMore) {
                // The parser finished on the worker before this callback was posted, so the holder
                // already contains the list when this runs on the main thread.
                callback.onSuccess(items.get(0), hasMore);
            }

            @Override
            public void onFailure(SdkError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * A code of 0 hands the envelope to the parser; any other code, or a missing one read as -1,
     * becomes SERVER_ERROR with the server's message. IOException becomes NETWORK_ERROR, and JSON
     * or argument errors from parsing become a malformed-data SERVER_ERROR.
     */
    private <T> void call(String operation, JSONObject body, Parser<T> parser, ApiCallback<T> callback) {
        executor.execute(() -> {
            SdkError error;
            try {
                JSONObject response = post(operation, body);
                if (response.optInt("code", -1) == 0) {
                    T result = parser.parse(response);
                    mainHandler.post(() -> callback.onSuccess(result));
                    return;
                }
                error = new SdkError(SdkError.SERVER_ERROR, response.optString("message", "服务器错误"));
            } catch (IOException e) {
                error = new SdkError(SdkError.NETWORK_ERROR, "网络异常，请稍后重试");
            } catch (JSONException | IllegalArgumentException e) {
                error = new SdkError(SdkError.SERVER_ERROR, "服务器返回数据异常");
            }
            SdkError failure = error;
            mainHandler.post(() -> callback.onFailure(failure));
        });
    }

    /**
     * Sends the body as UTF-8 JSON with the app id, client key and session token as headers, then
     * buffers the whole reply and parses it as the envelope.
     */
    private JSONObject post(String operation, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + operation).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-App-Id", config.appId == null ? "" : config.appId);
            connection.setRequestProperty("X-Client-Key", config.clientKey == null ? "" : config.clientKey);
            connection.setRequestProperty("X-Session", sessionToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Below 400 the normal stream is read, otherwise the error stream, so an HTTP error
            // that still carries a JSON envelope reports the server's code and message. A missing
            // stream becomes IOException, reported as NETWORK_ERROR.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in == null) {
                    throw new IOException("HTTP " + status);
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Reads until the end of the stream so the whole reply is buffered before
                // decoding; a reply that is not JSON fails as malformed data.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
