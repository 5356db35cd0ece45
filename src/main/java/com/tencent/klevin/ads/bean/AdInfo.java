/*
 * Wraps one ad's JSON and reads every field lazily with opt getters, so missing keys yield 0,
 * false, an empty string or null instead of exceptions. Besides the JSON it holds the request ID
 * and the path of the cached creative. cacheAd or checkAdCache fill in that path under the SDK ad
 * directory, using a name built from the URL hash plus its extension. Tracking URLs are looked up
 * per event type and handed to TrackReporter. The Parcel carries the JSON text and the two
 * strings, but not AdStat, so a copy starts with fresh stats.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.core.loader.LoaderManager;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.TrackReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一条广告的数据：广告服务应答里的一个广告对象（JSON），加上请求 ID 与缓存好的素材文件。
 * 监测地址按事件类型放在 "tracking" 下（1 曝光，2 点击，3 下载，5 跳过/关闭，6 播放），地址里的宏由
 * trackingEvent 换成事件的值。
 */
public class AdInfo implements Parcelable {
    private final JSONObject json;
    private final String requestId;
    /**
     * Assigned only after the file is found or fully written, so a non-null value points at a
     * complete file.
     */
    private String creativeLocalFile;
    /**
     * Local statistics only. It is not written to the Parcel, so a copy made for an activity has
     * its own zero values.
     */
    private final AdStat adStat = new AdStat();

    public AdInfo(JSONObject json, String requestId) {
        this.json = json;
        this.requestId = requestId;
    }

    /** 素材缓存好或缓存不了时回调，不在主线程。 */
    public static class SimpleCacheMaterialCallback {
        /**
         * Empty defaults let a caller override only the outcome it cares about.
         */
        public void onCached(AdInfo adInfo) {
        }

        public void onFailed() {
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public long getPosId() {
        return json.optLong("pos_id");
    }

    /** 100 开屏图片，101 开屏视频，其余见各广告形式。 */
    public long getTemplate() {
        return json.optLong("template");
    }

    /** 素材（图片或视频）的地址。 */
    public String getCreativeUrl() {
        return json.optString("creative_url");
    }

    /** 缓存好的素材文件；缓存之前为 null。 */
    public String getCreativeLocalFile() {
        return creativeLocalFile;
    }

    /** 图片素材时的图片信息，否则为 null。 */
    public AdImageInfo getImageInfo() {
        // A new wrapper is made on every call over the same JSONObject.
        JSONObject image = json.optJSONObject("image");
        return image == null ? null : new AdImageInfo(image);
    }

    /** 视频素材时的视频信息，否则为 null。 */
    public AdVideoInfo getVideoInfo() {
        JSONObject video = json.optJSONObject("video");
        return video == null ? null : new AdVideoInfo(video);
    }

    public String getWebTemplateUrl() {
        return json.optString("web_template_url");
    }

    public String getLandingUrl() {
        return json.optString("landing_url");
    }

    public String getDeeplink() {
        return json.optString("deeplink");
    }

    public String getDownloadUrl() {
        return json.optString("download_url");
    }

    public String getPackageName() {
        return json.optString("package_name");
    }

    public String getAppName() {
        return json.optString("app_name");
    }

    public String getAppIconUrl() {
        return json.optString("app_icon_url");
    }

    /** 素材没缓存好时可以边下边播（原生模板的视频）。 */
    public boolean enablePlayWithDownload() {
        return json.optBoolean("play_with_download");
    }

    public AdStat getAdStat() {
        return adStat;
    }

    public String getAppVersion() {
        return json.optString("app_version");
    }

    public String getDeveloper() {
        return json.optString("developer");
    }

    public String getPrivacyPolicyUrl() {
        return json.optString("privacy_policy_url");
    }

    public String getPermissionDescUrl() {
        return json.optString("permission_desc_url");
    }

    /** 统计用的广告位（一条广告）。 */
    public Sspservice.Position getPosition() {
        // Built fresh on each call, asking for one ad at this ad's position.
        Sspservice.Position position = new Sspservice.Position();
        position.posId = getPosId();
        position.adCount = 1;
        return position;
    }

    /** 卡片（标题、描述、按钮文字、图标）；没有时各项为空串。 */
    public AdICardInfo getICardInfo() {
        JSONObject card = json.optJSONObject("card");
        // An absent card becomes an empty JSONObject, so callers always get a non-null wrapper.
        return new AdICardInfo(card == null ? new JSONObject() : card);
    }

    /** 过了应答给出的过期时间（毫秒时间戳）；没有给出时不过期。 */
    public boolean isExpire() {
        long expireTime = json.optLong("expire_time");
        // Compared against System.currentTimeMillis, so the value must be epoch milliseconds. A
        // zero or negative value is treated like a missing one.
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    /** 下载的监测地址（含 {DOWNLOAD_EVENT_TYPE} 等宏）。 */
    public List<String> getTrackUrls() {
        return getTrackingUrls(3);
    }

    private List<String> getTrackingUrls(int type) {
        List<String> urls = new ArrayList<>();
        JSONObject tracking = json.optJSONObject("tracking");
        // The tracking object is keyed by the type as a string, so type 3 reads tracking["3"]. A
        // missing object or array gives an empty list.
        JSONArray array = tracking == null ? null : tracking.optJSONArray(String.valueOf(type));
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    /** 请求该类事件的监测地址，地址里的宏换成 macros 的值。 */
    public void trackingEvent(int type, Map<String, Object> macros) {
        // The URLs are read at call time. An event type with no URLs hands an empty list to the
        // reporter.
        TrackReporter.getInstance().report(getTrackingUrls(type), macros);
    }

    /** 广告的原始数据，随 APK 下载任务带上（下载的监测从中读出）。 */
    public String toAdData() {
        return json.toString();
    }

    /** 下载素材到 SDK 的广告目录（已下载过的不再下载），然后回调。 */
    public void cacheAd(final SimpleCacheMaterialCallback callback) {
        // The download runs as a TaskExecutor task, and the callback is invoked from inside that
        // task.
        TaskExecutor.getInstance().execute(() -> {
            String url = getCreativeUrl();
            // The file name is the URL's hash key plus its extension, so .../v.mp4 gives
            // <hash>.mp4. The same URL always maps to the same file, which creativeFile also
            // computes.
            File file = new File(SdkEnvironment.getInstance().getAdDir(), StringUtils.hashKey(url) + suffix(url));
            try {
                // An existing file is reused without downloading, so a URL is fetched again only
                // after its file is gone.
                if (!file.isFile()) {
                    // Bytes go to a .tmp sibling first and are then renamed into place. The final
                    // name therefore appears only with the whole content, and an interrupted write
                    // leaves no file that the isFile check would accept.
                    File part = new File(file.getPath() + ".tmp");
                    FileUtils.writeBytes(LoaderManager.fetch(url), part, false);
                    // A failed rename is turned into an IOException so it takes the same failure
                    // path as a failed download.
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot save " + file);
                    }
                }
                creativeLocalFile = file.getPath();
                callback.onCached(this);
            } catch (IOException | RuntimeException e) {
                LoaderManager.error("KLEVINSDK_ad", "creative not cached: " + url, e);
                callback.onFailed();
            }
        });
    }

    /** 素材地址在 SDK 广告目录下的缓存文件（cacheAd 存到这里）。 */
    public static File creativeFile(String url) {
        // Must stay the same formula as in cacheAd, or checkAdCache would miss files that cacheAd
        // wrote.
        return new File(SdkEnvironment.getInstance().getAdDir(), StringUtils.hashKey(url) + suffix(url));
    }

    /** 只看素材是否已缓存在广告目录里，不下载。 */
    public void checkAdCache(SimpleCacheMaterialCallback callback) {
        // Runs on the caller's thread and calls back before returning, without any download.
        File file = creativeFile(getCreativeUrl());
        if (file.isFile()) {
            creativeLocalFile = file.getPath();
            callback.onCached(this);
        } else {
            callback.onFailed();
        }
    }

    private static String suffix(String url) {
        // Takes the extension only from the last path segment. a/b.mp4 gives .mp4, while a.b/c
        // gives an empty string because its last dot comes before the last slash. A query after
        // the dot stays in the suffix, so v.mp4?x=1 gives .mp4?x=1.
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        return dot > slash ? url.substring(dot) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of writes must match the reads in createFromParcel: JSON text, then request
        // ID, then cached file path.
        out.writeString(json.toString());
        out.writeString(requestId);
        out.writeString(creativeLocalFile);
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the JSON text is read before the request
            // ID, matching the write order.
            AdInfo info = new AdInfo(parse(in.readString()), in.readString());
            info.creativeLocalFile = in.readString();
            return info;
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
