/*
 * Fetches an ad's HTML template by its URL on a TaskExecutor thread and caches successful results
 * per URL for the life of the process. Each request reports back through TemplateCallback on that
 * background thread, so UI work must be posted to the main thread by the callback.
 */
package com.tencent.klevin.core.template;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.loader.LoaderManager;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.TaskExecutor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 广告的网页模板：从广告给出的模板地址取回（取到的按地址留在内存里），在后台线程回调。 */
public final class WebTemplateManager {
    private static final WebTemplateManager INSTANCE = new WebTemplateManager();

    /** 模板取回或取不到。 */
    public interface TemplateCallback {
        void onSuccess(String html);

        void onFailed();
    }

    /**
     * Never evicted. It is a concurrent map because lookups and inserts happen on executor
     * threads.
     */
    private final Map<String, String> templates = new ConcurrentHashMap<>();

    private WebTemplateManager() {
    }

    public static WebTemplateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The URL is read on the caller's thread; everything else runs on the executor. The callback
     * is called exactly once per request, with onSuccess or onFailed.
     */
    public void requestTemplate(AdInfo adInfo, final TemplateCallback callback) {
        final String url = adInfo.getWebTemplateUrl();
        TaskExecutor.getInstance().execute(() -> {
            // A null or empty URL skips both the cache and the fetch, so it always ends in
            // onFailed.
            String html = StringUtils.isEmpty(url) ? null : templates.get(url);
            // Two requests for the same uncached URL may both fetch it; the later put simply
            // overwrites the entry.
            if (html == null && StringUtils.isNotEmpty(url)) {
                try {
                    html = new String(LoaderManager.fetch(url), StandardCharsets.UTF_8);
                    templates.put(url, html);
                } catch (IOException | RuntimeException e) {
                    LoaderManager.error("KLEVINSDK_template", "template not fetched: " + url, e);
                }
            }
            if (html == null) {
                callback.onFailed();
            } else {
                callback.onSuccess(html);
            }
        });
    }
}
