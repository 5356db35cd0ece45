/*
 * Persists DownloadInfo records as JSON strings in a private SharedPreferences file, keyed by
 * taskId. Saving the same task again replaces its entry, and remove deletes it. loadAll parses
 * every entry back and skips any it cannot read. Writes use apply, so they reach disk
 * asynchronously, while reads in the same process already see them.
 */
package com.tencent.klevin.download.apk;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.download.engine.DownloadError;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.download.engine.DownloadState;
import com.tencent.klevin.download.engine.DownloadType;
import com.tencent.klevin.download.engine.store.DownloadStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 把下载任务存在 SharedPreferences（klevin_download_tasks）里，每个任务一条 JSON。 */
public class DefaultDownloadStore implements DownloadStore {
    /**
     * The preferences are looked up from SdkEnvironment's context on every call, so that context
     * must exist before any store method runs.
     */
    private SharedPreferences prefs() {
        return SdkEnvironment.getInstance().getContext()
                .getSharedPreferences("klevin_download_tasks", Context.MODE_PRIVATE);
    }

    @Override
    public void save(DownloadInfo info) {
        try {
            // JSONObject.put with a null value leaves the key out. Null strings therefore come
            // back as null where loadAll uses optString with a null default, but as "" for url,
            // dir and fileName. state and type must not be null here, because name() is called on
            // them.
            JSONObject o = new JSONObject().put("taskId", info.taskId).put("url", info.url).put("dir", info.dir)
                    .put("fileName", info.fileName).put("packageName", info.packageName).put("appName", info.appName)
                    .put("savedPath", info.savedPath).put("requestId", info.requestId).put("adData", info.adData)
                    .put("notificationId", info.notificationId).put("progress", info.progress)
                    .put("totalSize", info.totalSize).put("size", info.size).put("createTime", info.createTime)
                    .put("state", info.state.name()).put("type", info.type.name());
            // Error fields are written only when an error exists, and loadAll uses errorCode's
            // presence to decide whether to rebuild one.
            if (info.error != null) {
                o.put("errorCode", info.error.code).put("errorMessage", info.error.message);
            }
            // Keying by taskId makes a save after any change overwrite the earlier record for that
            // task.
            prefs().edit().putString(info.taskId, o.toString()).apply();
        } catch (JSONException e) {
            // A JSONException reaches the caller as an unchecked IllegalStateException; nothing is
            // written in that case.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void remove(String taskId) {
        prefs().edit().remove(taskId).apply();
    }

    @Override
    public List<DownloadInfo> loadAll() {
        List<DownloadInfo> all = new ArrayList<>();
        // Returned in the map's iteration order, not sorted by createTime.
        for (Object value : prefs().getAll().values()) {
            try {
                // A ClassCastException is caught in case an entry is not a String; that entry is
                // then skipped.
                JSONObject o = new JSONObject((String) value);
                DownloadInfo info = new DownloadInfo();
                // getString makes taskId mandatory; an entry without it throws and is dropped.
                info.taskId = o.getString("taskId");
                info.url = o.optString("url");
                info.dir = o.optString("dir");
                info.fileName = o.optString("fileName");
                info.packageName = o.optString("packageName", null);
                info.appName = o.optString("appName", null);
                info.savedPath = o.optString("savedPath", null);
                info.requestId = o.optString("requestId", null);
                info.adData = o.optString("adData", null);
                info.notificationId = o.optInt("notificationId");
                info.progress = o.optInt("progress");
                info.totalSize = o.optLong("totalSize");
                info.size = o.optLong("size");
                info.createTime = o.optLong("createTime");
                // A missing state becomes NONE and a missing type becomes APK. An unknown name
                // throws IllegalArgumentException, and the entry is dropped.
                info.state = DownloadState.valueOf(o.optString("state", "NONE"));
                info.type = DownloadType.valueOf(o.optString("type", "APK"));
                if (o.has("errorCode")) {
                    // Rebuilt only when errorCode was saved; a missing errorMessage becomes "".
                    info.error = new DownloadError(o.getInt("errorCode"), o.optString("errorMessage"));
                }
                all.add(info);
            } catch (JSONException | IllegalArgumentException | ClassCastException e) {
                // A damaged entry is dropped.
            }
        }
        return all;
    }
}
