/*
 * Stateless singleton that starts a video playing from its URL while the same URL is downloaded to
 * its cache file.
 */
package com.tencent.klevin.internal.video;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.core.download.DownloadManager;

/**
 * 边下边播：视频还没有缓存时，播放器直接播放视频地址（MediaPlayer 从网络读取），同时素材下载器把视频下载到
 * 它的缓存文件；下载完成后，登记了这个地址的页面可以改用本地文件。
 */
public final class OnlineVideoManager {
    private static final OnlineVideoManager INSTANCE = new OnlineVideoManager();

    private OnlineVideoManager() {
    }

    public static OnlineVideoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The download is queued first and the view never waits for it; playback here always uses the
     * remote URL.
     */
    public void attach(KlevinAdTextureVideoView videoView, String url) {
        DownloadManager.getInstance().download(url, AdInfo.creativeFile(url));
        videoView.setDataSource(url);
    }
}
