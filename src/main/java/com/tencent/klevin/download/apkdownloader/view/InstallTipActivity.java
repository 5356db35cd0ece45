/*
 * Dialog offering to install a finished download, with buttons labelled give up install, install
 * now and close. onCreate finds the views and sets the labels before handleIntent, which writes
 * into them. handleIntent reads appName and uniqueId, fills the message and attaches new
 * GiveUpInstallListener, InstallNowListener and CloseInstallTipListener instances, so each
 * re-delivered intent retargets the buttons to its own uniqueId.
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

public class InstallTipActivity extends Activity {

    private TextView messageText;
    private Button negativeButton;
    private Button positiveButton;
    private Button closeButton;

    private void handleIntent(Intent intent) {
        String appName = intent.getStringExtra("appName");
        String uniqueId = intent.getStringExtra("uniqueId");
        // A null or empty appName is turned into "" before formatting, so the message never reads
        // null.
        if(TextUtils.isEmpty(appName)) {
            appName = "";
        }
        messageText.setText(getString(R.string.klevin_apkdownloader_apknotification_install_task, appName));
        negativeButton.setOnClickListener(new GiveUpInstallListener(this, uniqueId));
        positiveButton.setOnClickListener(new InstallNowListener(this, uniqueId));
        closeButton.setOnClickListener(new CloseInstallTipListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.klevin_apkdownloader_activity_install_tip);
            messageText = findViewById(R.id.tv_message);
            negativeButton = findViewById(R.id.btn_negative);
            positiveButton = findViewById(R.id.btn_positive);
            closeButton = findViewById(R.id.btn_close);
            negativeButton.setText("放弃安装");
            positiveButton.setText("立即安装");
            handleIntent(getIntent());
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs after onCreate, when the view fields are already set.
        handleIntent(intent);
    }


}
