/*
 * Dialog activity asking whether to drop a download, with the negative button labelled cancel
 * download and the positive one continue download. onCreate finds the views and sets the labels
 * before calling handleIntent, which writes into those views. handleIntent reads appName, url and
 * uniqueId, fills the message and installs fresh CancelDownloadListener and ResumeDownloadListener
 * instances, so a re-delivered intent retargets both buttons.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;

public class CancelDownloadActivity extends Activity {

    /**
     * Also used by ResumeDownloadListener as its log tag.
     */
    static final String logTag = "KLEVIN" + CancelDownloadActivity.class.getSimpleName();

    private TextView messageText;
    private Button negativeButton;
    private Button positiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.tencent.klevin.R.layout.klevin_apkdownloader_activity_cancel_download);
            messageText = findViewById(R.id.tv_message);
            negativeButton = findViewById(R.id.btn_negative);
            positiveButton = findViewById(R.id.btn_positive);
            negativeButton.setText("取消下载");
            positiveButton.setText("继续下载");
            handleIntent(getIntent());
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String appName = intent.getStringExtra("appName");
        String url = intent.getStringExtra("url");
        String uniqueId = intent.getStringExtra("uniqueId");
        // A null or empty appName becomes "" so the formatted message never shows the text null.
        if(TextUtils.isEmpty(appName)) {
            appName = "";
        }
        messageText.setText(getString(R.string.klevin_apkdownloader_apknotification_delete_task, appName));
        negativeButton.setOnClickListener(new CancelDownloadListener(this, uniqueId));
        positiveButton.setOnClickListener(new ResumeDownloadListener(this, url, uniqueId));
    }



}
