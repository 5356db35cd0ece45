package com.tencent.klevin.ads.widget;

import com.tencent.klevin.download.api.DownloadListener;
import com.tencent.klevin.download.api.DownloadTask;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.ThreadUtils;

class DownloadStatusListener implements DownloadListener {
    final DownloadProgressBar progressBar;

    DownloadStatusListener(DownloadProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onStatusChanged(DownloadTask downloadTask) {
        if (downloadTask.id.equals(StringUtils.hashKey(progressBar.adInfo.getDownloadUrl()))) {
            ThreadUtils.runOnUiThread(new DownloadStatusTask(this, downloadTask));
        }
    }
}
