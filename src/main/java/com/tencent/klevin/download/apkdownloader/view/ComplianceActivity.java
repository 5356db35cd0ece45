/*
 * Dialog shown before a download starts, displaying the app name, developer, version, update time
 * and icon from the DownloadTask in the apkDownloadInfo extra. onCreate must find the views before
 * handleIntent fills them. It then shows a Wi-Fi tip when not on Wi-Fi and wires four listeners.
 * Those listeners read the package-visible downloadInfo field when clicked, to open the permission
 * and privacy links, start the download or close.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.utils.NetworkUtils;

public class ComplianceActivity extends Activity {

    /**
     * Used as the log tag by AgreeDownloadListener.
     */
    static final String logTag = "KLEVIN" + ComplianceActivity.class.getSimpleName();

    /**
     * Replaced on every handleIntent call and shared with the listeners, which read it at click
     * time.
     */
    DownloadTask downloadInfo;
    private TextView nameView;
    private TextView developerView;
    private TextView versionView;
    private TextView updateTimeView;
    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.tencent.klevin.R.layout.klevin_apkdownloader_activity_compliance);
            nameView = findViewById(R.id.tv_app_name);
            developerView = findViewById(R.id.tv_app_developer);
            versionView = findViewById(R.id.tv_app_version);
            updateTimeView = findViewById(R.id.tv_app_updatetime);
            iconView = findViewById(R.id.iv_icon);
            handleIntent(getIntent());
            // The network is checked only once here, so the tip does not change if the connection
            // switches while the dialog is open.
            if (!NetworkUtils.isWifi(this)) {
                findViewById(R.id.tv_wifi_tips).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.tv_permission_desc).setOnClickListener(new OpenPermissionListener(this));
            findViewById(R.id.tv_privacy_policy).setOnClickListener(new OpenPrivacyListener(this));
            findViewById(R.id.btn_single).setOnClickListener(new AgreeDownloadListener(this));
            findViewById(R.id.btn_close).setOnClickListener(new CloseComplianceListener(this));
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
        // A missing extra leaves this null and the next line throws; when called from onCreate,
        // that exception is caught and reported.
        downloadInfo = intent.getParcelableExtra("apkDownloadInfo");
        nameView.setText(downloadInfo.getAppName());
        developerView.setText(downloadInfo.getDeveloper());
        versionView.setText(downloadInfo.getVersionName());
        updateTimeView.setText(downloadInfo.getUpdateTime());
        // The icon bypasses the memory cache for both reading and storing, and is decoded as
        // RGB_565, two bytes per pixel.
        ImageLoader.get().load(downloadInfo.getIconUrl())
                .memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE)
                .config(Bitmap.Config.RGB_565).into(iconView);
    }

}
