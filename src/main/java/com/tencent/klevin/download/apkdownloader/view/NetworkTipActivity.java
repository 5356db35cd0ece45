/*
 * Prompt shown when a download is requested without Wi-Fi. handleIntent stores the DownloadTask
 * from the apkDownloadInfo extra. The two buttons either close the prompt or start that task over
 * mobile data through MobileDataDownloadListener, which reads the stored field when clicked.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.download.apk.DownloadTask;

/**
 * 非wifi时下载弹窗
 */
public class NetworkTipActivity extends Activity {

    /**
     * Read by MobileDataDownloadListener for its log line.
     */
    static final String logTag = "KLEVIN" + NetworkTipActivity.class.getSimpleName();

    /**
     * Overwritten by every handleIntent call; it is null if the intent lacks the extra.
     */
    DownloadTask downloadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.tencent.klevin.R.layout.klevin_apkdownloader_activity_nowifi_tip);
            handleIntent(getIntent());
            findViewById(R.id.btn_negative).setOnClickListener(new CloseNetworkTipListener(this));
            findViewById(R.id.btn_positive).setOnClickListener(new MobileDataDownloadListener(this));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }

    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Only stores the task and displays nothing, so onNewIntent just changes what the positive
        // button will start.
        downloadInfo = intent.getParcelableExtra("apkDownloadInfo");
    }

}
