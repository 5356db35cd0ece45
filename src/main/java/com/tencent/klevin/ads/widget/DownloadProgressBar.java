/*
 * A download button that paints its own progress. onDraw draws the track across the full width,
 * then the fill across progress percent of the width, then the text on top. Status setters store
 * statusText and post a task to the UI thread, while refreshStatus looks up the state on a
 * background executor. The status listener is registered with the APK downloader service on attach
 * and removed on detach, so download events reach the bar only while it is attached to a window.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.ThreadUtils;

/**
 * 下载按钮：按钮文字，或下载的进度（底色按进度填满）。显示在窗口上时跟着 APK 下载服务里这条广告的任务变化：
 * 下载中、暂停、下载完成、已安装、失败、删除；点击时执行广告的点击动作。
 */
public class DownloadProgressBar extends TextView {
    private static final int TRACK_COLOR = 0xFF5A6270;
    private static final int FILL_COLOR = 0xFF2D6CDF;

    final Context context;
    AdInfo adInfo;
    long lastUpdateTime;
    boolean deleted;
    private String defaultText = "立即下载";
    /** 进度条上没有给出文字时显示的状态文字。 */
    private volatile String statusText = "";
    /**
     * It starts at 100, so the bar is drawn fully filled until a status sets a lower value.
     */
    private int progress = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ApkTaskListener statusListener = new DownloadStatusListener(this);

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        // Each new ad starts a background refresh of the shown status.
        refreshStatus();
    }

    public void setDefaultStatus(String text) {
        defaultText = text;
        showDefaultStatus();
    }

    public void handleClick(AdClickHandler.ActionListener callback) {
        AdClickHandler.handleClick(adInfo, context, callback);
    }

    /** 在后台线程查一次任务的状态再显示。 */
    public void refreshStatus() {
        TaskExecutor.getInstance().execute(new DownloadStatusRefreshTask(this));
    }

    /** 进度 0–100，文字（空时显示状态文字）的大小（sp）与颜色。 */
    public void setProgress(int progress, String text, int textSp, int color) {
        this.progress = progress;
        // An empty text shows statusText instead, which setPauseStatus and the other setters fill
        // before posting. text must not be null, because isEmpty is called on it.
        setText(text.isEmpty() ? statusText : text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        setTextColor(color);
        invalidate();
    }

    public void showDefaultStatus() {
        // Posting to the UI thread lets download callbacks call this from any thread.
        ThreadUtils.runOnUiThread(new TextProgressTask(this, defaultText));
    }

    public void setDownloadingStatus(int progress) {
        ThreadUtils.runOnUiThread(new PercentProgressTask(this, progress));
    }

    public void setPauseStatus(int progress) {
        // statusText is written before the task is posted, so the task sees the new text when it
        // runs on the UI thread.
        statusText = "继续下载";
        ThreadUtils.runOnUiThread(new ProgressTextTask(this, progress));
    }

    public void setCompleteStatus() {
        statusText = "立即安装";
        ThreadUtils.runOnUiThread(new InstallProgressTask(this));
    }

    public void setInstalledStatus() {
        statusText = "打开应用";
        ThreadUtils.runOnUiThread(new DefaultProgressTask(this));
    }

    public void setFailedStatus() {
        statusText = "重新下载";
        ThreadUtils.runOnUiThread(new InitialProgressTask(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloader != null) {
            // Registered only while attached, so a bar that is not on screen receives no download
            // events.
            downloader.addTaskListener(statusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloader != null) {
            downloader.removeTaskListener(statusListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(TRACK_COLOR);
        // The track covers the whole view first, so the part beyond the fill shows the track
        // color.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(FILL_COLOR);
        // The fill width is width times progress over 100. At 320 px and progress 45 the fill ends
        // at 144 px. Float division keeps fractions, and super.onDraw runs last so the text is
        // drawn over both rectangles.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
