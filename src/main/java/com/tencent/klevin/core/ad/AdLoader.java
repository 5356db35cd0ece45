/*
 * Loads ads in two stages away from the main thread. First a blocking HTTP request runs on the
 * task executor. Then each ad's material is cached, and the results are counted under a lock.
 * Every outcome reaches the callback through ThreadUtils.post.
 */
package com.tencent.klevin.core.ad;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.utils.SharedHttpClient;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 向广告服务（接入方的设置 {@link SdkEnvironment#AD_SERVER_KEY}）请求一个广告位的广告：POST JSON 到
 * v2/ssp/get_ads_comp，应答 {"request_id": …, "ads": [广告对象…]}。每条广告的素材缓存好后，在主线程回调一次。
 */
public final class AdLoader {
    private static final String TAG = "KLEVINSDK_adLoader";

    /** 在主线程回调，只回调一次。 */
    public interface LoadCallback {
        /** 素材已缓存的广告，至少一条，至多请求的条数。 */
        void onLoaded(List<AdInfo> ads);

        void onError(int code, String message);
    }

    /** 一条已加载的广告的加载器（原生模板广告各持有一个）。 */
    public AdLoader(AdRequest request, AdInfo adInfo) {
    }

    /**
     * All work, including the network call, runs on the executor, so calling load from the main
     * thread does not block it.
     */
    public static void load(final AdRequest request, final LoadCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            List<AdInfo> ads;
            try {
                ads = requestAds(request);
            } catch (IOException e) {
                Logger2.e(TAG, "ad request failed: " + e);
                fail(callback, ExpressErrorCode.AD_REQUEST_NETWORK_ERROR);
                return;
            } catch (JSONException e) {
                fail(callback, ExpressErrorCode.AD_REQUEST_PARSEDATA_FAIL);
                return;
            }
            if (ads.isEmpty()) {
                fail(callback, ExpressErrorCode.AD_NO_AD);
                return;
            }
            cacheAll(ads, callback);
        });
    }

    private static List<AdInfo> requestAds(AdRequest request) throws IOException, JSONException {
        // A missing server setting is raised as an IOException, so it reports the same network
        // error code as a failed connection.
        String server = SdkEnvironment.getInstance().getSetting(SdkEnvironment.AD_SERVER_KEY, null);
        if (server == null) {
            throw new IOException("no ad server set");
        }
        KlevinConfig config = SdkEnvironment.getInstance().getConfig();
        // A missing SDK config sends an empty app_id instead of failing here.
        JSONObject body = new JSONObject().put("app_id", config == null ? "" : config.getAppId())
                .put("pos_id", request.getPosId()).put("ad_count", request.getAdCount())
                .put("sdk_ver", KlevinManager.VERSION);
        String text;
        try (Response response = SharedHttpClient.newCall(new Request.Builder().url(server + "v2/ssp/get_ads_comp")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8"))).build()).execute()) {
            ResponseBody responseBody = response.body();
            // Any status outside 200–299, such as 404 or 500, or a missing body, becomes an
            // IOException and is reported as a network error.
            if (response.code() / 100 != 2 || responseBody == null) {
                throw new IOException("ad server answered HTTP " + response.code());
            }
            text = responseBody.string();
        }
        JSONObject answer = new JSONObject(text);
        // getJSONArray throws when "ads" is absent, so such a reply is a parse error. An empty
        // array instead reaches the no-ad check.
        JSONArray array = answer.getJSONArray("ads");
        List<AdInfo> ads = new ArrayList<>();
        // Ads beyond the requested count are dropped: a reply of 5 for ad_count 3 keeps the first
        // 3. A count of zero or less yields an empty list, and so AD_NO_AD.
        for (int i = 0; i < array.length() && i < request.getAdCount(); i++) {
            ads.add(new AdInfo(array.getJSONObject(i), answer.optString("request_id")));
        }
        return ads;
    }

    /** 全部缓存完后按应答的顺序回调缓存成功的；一条都没成功时按第一条的素材类型报下载失败。 */
    private static void cacheAll(final List<AdInfo> ads, final LoadCallback callback) {
        // cached records each ad's outcome by its position, so the result keeps the reply order
        // whatever order caching finishes in. pending counts outstanding callbacks and also serves
        // as the lock.
        final boolean[] cached = new boolean[ads.size()];
        final int[] pending = {ads.size()};
        for (int i = 0; i < ads.size(); i++) {
            final int index = i;
            ads.get(i).cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    done(true);
                }

                @Override
                public void onFailed() {
                    done(false);
                }

                private void done(boolean success) {
                    synchronized (pending) {
                        cached[index] = success;
                        // Only the callback that brings pending to zero goes on, so the result is
                        // built once. Example: with 3 ads where the second fails, pending goes 3,
                        // 2, 1, 0, and the last callback delivers ads 0 and 2.
                        if (--pending[0] > 0) {
                            return;
                        }
                    }
                    final List<AdInfo> loaded = new ArrayList<>();
                    for (int j = 0; j < cached.length; j++) {
                        if (cached[j]) {
                            loaded.add(ads.get(j));
                        }
                    }
                    if (loaded.isEmpty()) {
                        // The error type is judged only from the first ad. A video on it gives the
                        // video error even if the others were image ads.
                        fail(callback, ads.get(0).getVideoInfo() != null ? ExpressErrorCode.AD_VIDEO_DOWNLOAD_ERROR
                                : ExpressErrorCode.AD_IMAGE_DOWNLOAD_ERROR);
                    } else {
                        ThreadUtils.post(() -> callback.onLoaded(loaded));
                    }
                }
            });
        }
    }

    private static void fail(final LoadCallback callback, final ExpressErrorCode error) {
        ThreadUtils.post(() -> callback.onError(error.code, error.message));
    }
}
