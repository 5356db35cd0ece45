/*
 * Declares every backend operation as a method that takes a callback instead of returning a value,
 * so callers never wait on the network. ApiClient implements each method as a single POST whose
 * result arrives on the main thread. The login methods store the session that later account, order
 * and record calls send, so a login comes first. fetchAccount must complete before
 * cachedAccountInfo can return anything. Paged lists report through PageCallback, which also
 * carries whether more pages exist.
 */
package api;

import com.dalrenex.sdk.ChannelInfo;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.RoleInfo;

import java.util.List;

import model.AccountInfo;
import model.Announcement;
import model.BalanceRecord;
import model.CouponRecord;
import model.LoginResultInfo;
import model.PlatformAccount;
import model.RealNameInfo;
import model.SdkSettings;
import model.ServiceInfo;
import model.UserCenterInfo;
import model.Wallet;

/** 账号与支付后台的全部接口；结果都在主线程回调。 */
public interface AccountApi {
    /** 初始化（appId、clientKey），返回本设备的渠道归因。 */
    void init(ApiCallback<ChannelInfo> callback);

    /**
     * In ApiClient, flags missing from the response default to false, except phone login, which
     * defaults to enabled.
     */
    void fetchLoginConfig(ApiCallback<SdkSettings> callback);

    /** 账号密码登录；账号不存在时注册。 */
    void accountLogin(String account, String password, ApiCallback<LoginResultInfo> callback);

    /**
     * Success carries no value; only the server's result code decides the outcome.
     */
    void sendSmsCode(String phone, ApiCallback<Void> callback);

    void smsLogin(String phone, String code, ApiCallback<LoginResultInfo> callback);

    /**
     * Like the other login methods, success replaces the stored session token and drops the cached
     * user-center data.
     */
    void loginWithBoxAuth(String authCode, String boxToken, ApiCallback<LoginResultInfo> callback);

    /**
     * ApiClient clears the session and cache only after the server confirms, so a failed logout
     * keeps the session.
     */
    void logout(ApiCallback<Void> callback);

    /**
     * ApiClient fails the call when data is not an array, rather than returning an empty list.
     */
    void fetchSubAccounts(ApiCallback<List<PlatformAccount>> callback);

    /** 新建小号，返回新的小号列表。 */
    void createSubAccount(String name, ApiCallback<List<PlatformAccount>> callback);

    void recoverSubAccount(String accountId, ApiCallback<Void> callback);

    /** 账号信息；同时缓存用户中心信息，见 {@link #cachedAccountInfo()}。 */
    void fetchAccount(ApiCallback<AccountInfo> callback);

    /** 最近一次 fetchAccount 得到的用户中心信息；尚未取得时抛出 IllegalStateException。 */
    UserCenterInfo cachedAccountInfo();

    void updateNickname(String nickname, String signature, ApiCallback<Void> callback);

    void queryRealNameStatus(ApiCallback<RealNameInfo> callback);

    void submitRealName(String realName, String idCard, ApiCallback<RealNameInfo> callback);

    void bindPhone(String phone, String code, ApiCallback<Void> callback);

    /** 向账号绑定的手机发送改密验证码。 */
    void sendPasswordCode(String account, ApiCallback<Void> callback);

    void resetPassword(String phone, String code, String password, ApiCallback<Void> callback);

    void reportRole(RoleInfo role, ApiCallback<Void> callback);

    void loadRoles(ApiCallback<List<RoleInfo>> callback);

    /** @param noRole true = 平台币充值的渠道 */
    void loadChannels(boolean noRole, ApiCallback<List<PaymentChannel>> callback);

    void loadWallet(ApiCallback<Wallet> callback);

    /** 当前可用于下单的代金券。 */
    void fetchCoupons(ApiCallback<List<CouponInfo>> callback);

    /** 福利中心的代金券：1 未使用，2 已使用，3 已过期。 */
    void fetchCoupons(int status, ApiCallback<List<CouponRecord>> callback);

    void fetchGiftPacks(ApiCallback<List<CouponRecord>> callback);

    void loadCouponRecords(String couponId, ApiCallback<List<CouponRecord>> callback);

    /** 按所选渠道为请求下单。 */
    void createOrder(PayRequest request, PaymentChannel channel, ApiCallback<PayResult> callback);

    /** @param source 2 = 角色订单，3 = 平台币充值 */
    void queryOrder(String orderId, int source, ApiCallback<PayResult> callback);

    /**
     * Each page arrives with a flag saying whether another page follows; ApiClient treats an
     * absent flag as no more pages.
     */
    void getPayRecords(int page, PageCallback<BalanceRecord> callback);

    /** @param bind true = 绑定币流水，false = 平台币流水 */
    void getBalanceRecords(boolean bind, int page, PageCallback<BalanceRecord> callback);

    /** @param news true = 新闻，false = 公告 */
    void fetchNotices(boolean news, int page, PageCallback<Announcement> callback);

    /** @param type 1 用户协议，2 隐私政策，3 关于 */
    void fetchContent(int type, ApiCallback<Announcement> callback);

    void fetchAboutInfo(ApiCallback<ServiceInfo> callback);

    /** @param type 0 建议，1 投诉，2 问题，3 其他 */
    void submitFeedback(String title, String content, int type, String contact, ApiCallback<Void> callback);
}
