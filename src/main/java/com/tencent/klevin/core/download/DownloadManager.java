/*
 * Connects one download engine with many per-URL listeners. download registers this object with
 * the current downloader, records the final file for the URL and starts a creative-type job. The
 * engine then reports every job through onStateChanged. That method ignores other job types,
 * renames the file on completion and passes each state on to the listeners for that URL.
 */
package com.tencent.klevin.core.download;

import com.tencent.klevin.download.engine.DownloadEngine;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.download.engine.DownloadRequest;
import com.tencent.klevin.download.engine.DownloadState;
import com.tencent.klevin.download.engine.DownloadType;
import com.tencent.klevin.download.engine.Downloader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 素材下载器：经下载引擎（下载服务初始化时建好）把素材下载到给定的文件（先写 .tmp，完成后改名），
 * 并把任务的变化告诉按素材地址登记的监听者。
 */
public final class DownloadManager implements com.tencent.klevin.download.engine.DownloadListener {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, List<DownloadListener>> listeners = new ConcurrentHashMap<>();
    /**
     * The final destination for each URL. An entry lives from download until the COMPLETE report
     * removes it. Downloading the same URL again overwrites the entry.
     */
    private final Map<String, File> targets = new ConcurrentHashMap<>();
    /**
     * The downloader this object is registered with. A new downloader instance gets exactly one
     * registration, and the same instance never gets a second.
     */
    private Downloader registeredWith;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void addListener(String url, DownloadListener listener) {
        listeners.computeIfAbsent(url, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeListener(String url, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** 开始下载；下载引擎还没有建好时为 false。 */
    public synchronized boolean download(String url, File file) {
        Downloader downloader = DownloadEngine.getDownloader();
        if (downloader == null) {
            return false;
        }
        if (registeredWith != downloader) {
            downloader.registerListener(this);
            registeredWith = downloader;
        }
        targets.put(url, file);
        // Example: file /data/a.mp4 downloads as /data/a.mp4.tmp and is renamed to a.mp4 when the
        // engine reports COMPLETE.
        downloader.start(new DownloadRequest.Builder(url).setDir(file.getParent()).setFileName(file.getName() + ".tmp")
                .setType(DownloadType.CREATIVE).build());
        return true;
    }

    @Override
    public void onStateChanged(DownloadState state, DownloadInfo info) {
        if (info.type != DownloadType.CREATIVE) {
            return;
        }
        if (state == DownloadState.COMPLETE) {
            File target = targets.remove(info.url);
            // If the rename fails, or the URL was not started through download, listeners get no
            // completion report at all.
            if (target == null || !new File(info.savedPath).renameTo(target)) {
                return;
            }
        }
        List<DownloadListener> list = listeners.get(info.url);
        if (list == null) {
            return;
        }
        // Copy-on-write lists let a listener remove itself during this loop without a
        // concurrent-modification error. Any state not listed below produces no callback.
        for (DownloadListener listener : list) {
            if (state == DownloadState.WAITING) {
                listener.onConnecting();
            } else if (state == DownloadState.START) {
                listener.onStarted();
            } else if (state == DownloadState.PROGRESS) {
                listener.onProgress(info.size, info.totalSize, 0);
            } else if (state == DownloadState.PAUSE) {
                listener.onPaused();
            } else if (state == DownloadState.DELETE) {
                listener.onCanceled(false);
            } else if (state == DownloadState.FAILED) {
                listener.onFailed(info.error, false);
            } else if (state == DownloadState.COMPLETE) {
                listener.onCompleted(false);
            }
        }
    }
}
