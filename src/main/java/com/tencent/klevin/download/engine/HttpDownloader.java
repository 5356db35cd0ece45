/*
 * Downloads each task over HTTP on one of two worker threads. start creates or reuses the record,
 * marks it in running and queues download, which streams the body to the task's file and reports
 * each state through change, which stores a copy and notifies listeners. pause and delete only
 * flag a running task; the worker sees the flag between reads and calls finishStop on exit, while
 * an idle task is stopped at once on the caller's thread. The tasks and running maps are guarded
 * by this object's lock.
 */
package com.tencent.klevin.download.engine;

import android.content.Context;

import com.tencent.klevin.download.engine.log.LogCallback;
import com.tencent.klevin.download.engine.store.DownloadStore;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载器：HTTP 下载到任务的目录，已有部分文件时用 Range 续传；任务依次经过 CREATE、WAITING、START、
 * PROGRESS，结束于 COMPLETE、FAILED、PAUSE 或 DELETE，每次变化都存入 store 并告知监听者。
 */
final class HttpDownloader implements Downloader {
    private static final String TAG = "KLEVIN_download";
    /**
     * Read size per loop; a stop request is checked once per read, so a transfer stops within one
     * read.
     */
    private static final int BUFFER = 16 * 1024;

    private final Context context;
    private final DownloadStore store;
    private final LogCallback log;
    /**
     * Every known task by ID, in insertion order, which getAllTasks keeps.
     */
    private final Map<String, DownloadInfo> tasks = new LinkedHashMap<>();
    /** 正在下载的任务，值为要求它停下时的状态（PAUSE 或 DELETE），null 表示继续。 */
    private final Map<String, DownloadState> running = new LinkedHashMap<>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * At most two transfers run at once; further tasks stay WAITING in the pool queue.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(2);

    /**
     * Loads stored tasks and turns any interrupted state into PAUSE, then, with resumeOnWifi set,
     * restarts every paused task by URL and ID only, so its saved directory and file name are
     * kept.
     */
    HttpDownloader(Context context, DownloadConfig config) {
        this.context = context;
        this.store = config.store;
        this.log = config.logger;
        if (store != null) {
            for (DownloadInfo info : store.loadAll()) {
                // 进程结束时还在下载的任务，重启后是暂停的。
                if (info.state == DownloadState.WAITING || info.state == DownloadState.START
                        || info.state == DownloadState.PROGRESS || info.state == DownloadState.RESTART
                        || info.state == DownloadState.CREATE) {
                    info.state = DownloadState.PAUSE;
                }
                tasks.put(info.taskId, info);
            }
        }
        if (config.resumeOnWifi) {
            for (DownloadInfo info : getAllTasks()) {
                if (info.state == DownloadState.PAUSE) {
                    start(new DownloadRequest.Builder(info.url).setTaskId(info.taskId).build());
                }
            }
        }
    }

    /**
     * Returns -1 without a URL, 1 when the task is already running or complete with its file
     * present, else 0 after queueing. The running check and the marking happen under one lock, so
     * two calls for one ID cannot both queue it.
     */
    @Override
    public int start(DownloadRequest request) {
        if (request == null || StringUtils.isEmpty(request.url)) {
            return -1;
        }
        // A request without a task ID is keyed by StringUtils.hashKey of its URL.
        String taskId = StringUtils.isEmpty(request.taskId) ? StringUtils.hashKey(request.url) : request.taskId;
        DownloadInfo info;
        boolean created = false;
        synchronized (this) {
            if (running.containsKey(taskId)) {
                return 1;
            }
            info = tasks.get(taskId);
            if (info == null) {
                info = new DownloadInfo();
                info.taskId = taskId;
                info.url = request.url;
                info.dir = request.dir != null ? request.dir : context.getCacheDir().getPath();
                info.fileName = request.fileName != null ? request.fileName : taskId;
                info.packageName = request.packageName;
                info.appName = request.appName;
                info.notificationId = request.notificationId;
                info.type = request.type;
                info.requestId = request.requestId;
                info.adData = request.adData;
                info.createTime = System.currentTimeMillis();
                tasks.put(taskId, info);
                created = true;
            } else if (info.state == DownloadState.COMPLETE && info.isFileExist()) {
                return 1;
            }
            info.error = null;
            // A null value still counts: containsKey, not get, is what marks the task busy.
            running.put(taskId, null);
        }
        if (!request.resumable) {
            new File(info.dir, info.fileName).delete();
        }
        if (created) {
            // 新任务先以初始状态通知一次：监听者以此记下载开始。
            notifyListeners(DownloadState.NONE, info);
        }
        change(info, created ? DownloadState.CREATE : DownloadState.RESTART);
        change(info, DownloadState.WAITING);
        final DownloadInfo task = info;
        workers.execute(() -> download(task));
        return 0;
    }

    @Override
    public void pause(String taskId) {
        stop(taskId, DownloadState.PAUSE);
    }

    @Override
    public void delete(String taskId) {
        stop(taskId, DownloadState.DELETE);
    }

    /**
     * For a transferring task only the flag is set and the worker finishes the stop; otherwise the
     * stop is applied on the calling thread. Unknown IDs are ignored.
     */
    private void stop(String taskId, DownloadState how) {
        DownloadInfo info;
        synchronized (this) {
            info = tasks.get(taskId);
            if (info == null) {
                return;
            }
            if (running.containsKey(taskId)) {
                // 下载线程读到这个标记后停下并通告。
                running.put(taskId, how);
                return;
            }
        }
        finishStop(info, how);
    }

    /**
     * DELETE removes the record, file and stored entry and notifies listeners directly; PAUSE
     * changes the state only when the task is neither complete nor already paused, so pausing a
     * finished task does nothing.
     */
    private void finishStop(DownloadInfo info, DownloadState how) {
        if (how == DownloadState.DELETE) {
            synchronized (this) {
                tasks.remove(info.taskId);
            }
            FileUtils.delete(new File(info.dir, info.fileName));
            if (store != null) {
                store.remove(info.taskId);
            }
            // Set directly rather than through change, which would save the record back into the
            // store just emptied.
            info.state = DownloadState.DELETE;
            notifyListeners(DownloadState.DELETE, info);
        } else if (info.state != DownloadState.COMPLETE && info.state != DownloadState.PAUSE) {
            change(info, DownloadState.PAUSE);
        }
    }

    @Override
    public synchronized DownloadInfo getTask(String taskId) {
        DownloadInfo info = tasks.get(taskId);
        return info == null ? null : info.copy();
    }

    @Override
    public synchronized List<DownloadInfo> getAllTasks() {
        List<DownloadInfo> copies = new ArrayList<>();
        for (DownloadInfo info : tasks.values()) {
            copies.add(info.copy());
        }
        return copies;
    }

    @Override
    public void registerListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs on a worker thread and reports COMPLETE or FAILED itself; after a stop request it
     * leaves the state to finishStop, called in finally once running is cleared.
     */
    private void download(DownloadInfo info) {
        File file = new File(info.dir, info.fileName);
        HttpURLConnection connection = null;
        DownloadState stopped = null;
        try {
            change(info, DownloadState.START);
            if (!FileUtils.createFile(file)) {
                throw new IOException("cannot create " + file);
            }
            // Bytes from an earlier attempt; e.g. 4000 bytes on disk sends Range: bytes=4000-.
            long have = file.length();
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = connection.getResponseCode();
            // 416 means the requested range starts past the end; if the bytes on disk equal the
            // recorded total, the file is taken as whole and completes without reading.
            if (status == 416 && have > 0 && have == info.totalSize) {
                complete(info, file);
                return;
            }
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status);
            }
            // Only 206 means the range was honoured; a 200 carries the whole body, so the file is
            // rewritten from zero.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            long length = connection.getContentLengthLong();
            // Total is bytes kept plus bytes to come; e.g. 4000 kept plus a 6000-byte partial body
            // gives 10000, and an unknown length gives -1.
            info.totalSize = length < 0 ? -1 : have + length;
            if (length > 0 && length > FileUtils.getAvailableSpace()) {
                fail(info, new DownloadError(DownloadError.NO_SPACE, "存储空间不足"));
                return;
            }
            info.size = have;
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[BUFFER];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // Checked before writing each chunk, so a pause or delete drops the chunk in
                    // hand and ends the transfer.
                    stopped = stopRequested(info);
                    if (stopped != null) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    info.size += n;
                    // Integer percent; e.g. 2500 of 10000 bytes gives 25, and with an unknown
                    // total it stays 0.
                    int progress = info.totalSize > 0 ? (int) (info.size * 100 / info.totalSize) : 0;
                    // Reports only when the percent moves or on the first chunk after START, so
                    // listeners get about a hundred events, not one per read.
                    if (progress != info.progress || info.state != DownloadState.PROGRESS) {
                        info.progress = progress;
                        change(info, DownloadState.PROGRESS);
                    }
                }
            }
            if (stopped == null) {
                stopped = stopRequested(info);
            }
            if (stopped == null && info.totalSize > 0 && info.size < info.totalSize) {
                throw new IOException("connection closed after " + info.size + " of " + info.totalSize + " bytes");
            }
            if (stopped == null) {
                complete(info, file);
            }
        } catch (IOException e) {
            if (log != null) {
                log.e(TAG, "download failed: " + info.url, e);
            }
            fail(info, new DownloadError(DownloadError.NETWORK, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared before finishStop, so a start called from a listener during that callback is
            // not refused as already running.
            synchronized (this) {
                running.remove(info.taskId);
            }
            if (stopped != null) {
                finishStop(info, stopped);
            }
        }
    }

    private synchronized DownloadState stopRequested(DownloadInfo info) {
        return running.get(info.taskId);
    }

    private void complete(DownloadInfo info, File file) {
        info.size = file.length();
        info.totalSize = info.size;
        info.progress = 100;
        info.savedPath = file.getPath();
        change(info, DownloadState.COMPLETE);
    }

    private void fail(DownloadInfo info, DownloadError error) {
        info.error = error;
        change(info, DownloadState.FAILED);
    }

    /**
     * Stores a copy before notifying, so a restarted process finds the state listeners were last
     * told.
     */
    private void change(DownloadInfo info, DownloadState state) {
        info.state = state;
        if (store != null) {
            store.save(info.copy());
        }
        notifyListeners(state, info);
    }

    private void notifyListeners(DownloadState state, DownloadInfo info) {
        if (log != null) {
            log.d(TAG, info.taskId + " " + state + " " + info.progress + "%");
        }
        DownloadInfo snapshot = info.copy();
        for (DownloadListener listener : listeners) {
            listener.onStateChanged(state, snapshot);
        }
    }
}
